package garvevex.machineui.notification;

import android.view.View;
import android.widget.AdapterView;

import garvevex.machine.api.language.LanguageList;

class PopupClipboardWindow$1 implements AdapterView.OnItemSelectedListener {
    final PopupClipboardWindow window;

    PopupClipboardWindow$1(PopupClipboardWindow window) {
        this.window = window;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The source language is saved on every selection. Re-translation happens only when the
        // position differs from the last one, which starts at 0.
        LanguageList.setSourceLanguage(LanguageList.getLanguage(position));
        if (window.lastSourcePos != position) {
            window.lastSourcePos = position;
            window.translate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
