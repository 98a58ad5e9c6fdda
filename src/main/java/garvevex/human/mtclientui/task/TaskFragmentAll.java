package garvevex.human.mtclientui.task;

public class TaskFragmentAll {

    /**
     * Posted on the bus when the task lists are out of date, e.g. after a claim.
     */
    public static class TaskNeedRefreshEvent {
    }
}
