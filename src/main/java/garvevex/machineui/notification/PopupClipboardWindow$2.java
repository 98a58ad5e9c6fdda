package garvevex.machineui.notification;

import android.view.View;
import android.widget.AdapterView;

import garvevex.machine.api.language.LanguageList;

class PopupClipboardWindow$2 implements AdapterView.OnItemSelectedListener {
    final PopupClipboardWindow window;

    PopupClipboardWindow$2(PopupClipboardWindow window) {
        this.window = window;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The target language is saved on every selection. Re-translation happens only when the
        // position differs from the last one, which starts at 0.
        LanguageList.setTargetLanguage(LanguageList.getLanguage(position));
        if (window.lastTargetPos != position) {
            window.lastTargetPos = position;
            window.translate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
