/*
 * Handles the buttons of the delete-confirmation dialog that ItemLongClickListener opens for a
 * history row. On yes, it removes the long-pressed wrapper from the stored list the adapter is
 * showing (history or favourites), writes the list back and refreshes the list view. On no, it
 * only dismisses the dialog.
 */
package garvevex.machineui.view.widget;

import android.content.DialogInterface;

import garvevex.common.LogUtil;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.language.LanguageLinkedList;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener owner;

    DeleteConfirmListener(ItemLongClickListener itemLongClickListener) {
        this.owner = itemLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                // The position saved at bind time is checked against the current row count because
                // the list may have shrunk since the long press; a position past the end skips the
                // delete.
                if (owner.position < owner.adapter.listView.getAdapter().getCount()) {
                    try {

                        if (owner.adapter.showAll) {
                            // The wrapper object is removed rather than the entry at the saved
                            // position. The list is then passed back to setValue so the stored
                            // value receives the change.
                            LanguageLinkedList history = PrefMachine.historyList.getValue();
                            history.remove(owner.wrapper);
                            PrefMachine.historyList.setValue(history);
                        } else {
                            LanguageLinkedList favourites = PrefMachine.favouriteList.getValue();
                            favourites.remove(owner.wrapper);
                            PrefMachine.favouriteList.setValue(favourites);
                        }
                        owner.adapter.listView.refresh();
                    }
                    catch(IndexOutOfBoundsException exception){
                        // An index error from the list work is logged and dropped, so the dialog
                        // click does not crash the app.
                        LogUtil.logException(exception);
                    }
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}
