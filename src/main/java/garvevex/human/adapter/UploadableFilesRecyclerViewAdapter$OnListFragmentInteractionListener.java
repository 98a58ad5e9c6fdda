package garvevex.human.adapter;

/**
 * Declares no callbacks; the adapter stores the listener but never calls it.
 */
public interface UploadableFilesRecyclerViewAdapter$OnListFragmentInteractionListener {
}
