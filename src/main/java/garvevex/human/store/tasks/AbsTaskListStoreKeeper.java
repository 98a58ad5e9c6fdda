/*
 * Empty abstract base shared by the task store keepers, which hold stores statically.
 */
package garvevex.human.store.tasks;

public abstract class  AbsTaskListStoreKeeper {
}
