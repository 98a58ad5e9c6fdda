/*
 * Shows the logged-in user's language pairs as a list whose entries are removed on tap, and
 * appends the pair picked in a language selector. initData styles the selector, fetches the user
 * to build simpleLanguagePairs and the adapter, and wires the add button only after the selector
 * reports that its languages are loaded. Adding and removing change only the in-memory list and
 * refresh the adapter; this activity sends the changes nowhere.
 */
package garvevex.human.mtclientui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.commit451.adapterlayout.AdapterLinearLayout;
import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.BaseActivity;
import garvevex.common.BaseLanguage;
import garvevex.common.ErrorHandler;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.LanguagePair;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.adapter.AvailableLanguageAdapter;
import garvevex.human.language.MtLanguage;
import garvevex.lang.SelectorLangAbs;
import garvevex.lang.SelectorLangMt;

public class AvailableLanguageActivity extends BaseActivity {
    AdapterLinearLayout adapterLayout;
    AvailableLanguageAdapter adapter;
    /**
     * Null until the user fetch succeeds; every change to it is followed by notifyDataSetChanged
     * on the adapter built from it.
     */
    ArrayList<AvailableLanguageAdapter.SimpleLanguagePair> simpleLanguagePairs;
    SelectorLangMt langSelector;
    ImageView addButton;
    private AppBarLayout appBarLayout;

    @Override
    protected void initData(Bundle savedInstanceState) {

        setLayoutWithToolbar(R.layout.activity_available_language);
        setTitle(getResources().getString(R.string.available));

        // Both selector fields get the same color and size; getDimension returns pixels, which is
        // why the unit is COMPLEX_UNIT_PX.
        langSelector.getSpFromLang().setTextColor(getResources().getColor(R.color.x_text_secondary_dark));
        langSelector.getSpToLang().setTextColor(getResources().getColor(R.color.x_text_secondary_dark));
        langSelector.getSpFromLang().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x_body_text));
        langSelector.getSpToLang().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x_body_text));

        // On failure only an error is shown: adapter stays null, so taps on the add button are
        // ignored.
        LoggedUserStore.fetchLoggedUser(new UserCallback() {
            @Override
            public void onError(MtException exception) {
                ErrorHandler.showThrowable(exception);
            }

            @Override
            public void onSuccess(MtUser user, boolean fromCache) {
                simpleLanguagePairs = new ArrayList<>();
                // Each pair becomes source and target MtLanguage objects built from id, code and
                // name; price stays 0.0, so equality between them reduces to comparing codes.
                for (LanguagePair pair : user.languagePairDetails) {
                    AvailableLanguageAdapter.SimpleLanguagePair simpleLanguagePair = new AvailableLanguageAdapter.SimpleLanguagePair(
                            new MtLanguage(pair.sourceLangId, pair.source_language_code, pair.sourceLanguage),
                            new MtLanguage(pair.targetLangId, pair.target_language_code, pair.targetLanguage));
                    simpleLanguagePairs.add(simpleLanguagePair);
                }
                adapter = new AvailableLanguageAdapter(simpleLanguagePairs, new AvailableLanguageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, AvailableLanguageAdapter.SimpleLanguagePair item) {
                        // A tap removes the tapped entry; remove(Object) drops the first element
                        // equal to item.
                        simpleLanguagePairs.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                });
                adapterLayout.setAdapter(adapter);
            }
        });

        langSelector.setLanguageSelectorListener(new SelectorLangAbs.LanguageSelectorListener() {
            @Override
            public void onError(MtException exception, boolean fromCache) {

            }

            @Override
            public void onLanguageSelected(BaseLanguage sourceLang, BaseLanguage targetLang) {
            }

            @Override
            public void onLanguagesLoaded() {
                // The click listener is attached only in onLanguagesLoaded, so earlier taps on
                // addButton do nothing.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list exists only once the user has been fetched; until then a tap
                        // does nothing.
                        if (adapter == null) {
                            return;
                        }
                        // The selector's languages are cast to MtLanguage; any other BaseLanguage
                        // subtype would throw ClassCastException here.
                        AvailableLanguageAdapter.SimpleLanguagePair pair = new AvailableLanguageAdapter.SimpleLanguagePair(
                                (MtLanguage) langSelector.getSrcLanguage(),
                                (MtLanguage) langSelector.getTargetLanguage()
                        );
                        // contains relies on SimpleLanguagePair's equals, so that type defines
                        // what counts as a duplicate; a duplicate only shows a message.
                        if (!simpleLanguagePairs.contains(pair)) {
                            simpleLanguagePairs.add(pair);
                            adapter.notifyDataSetChanged();
                        } else {
                            ErrorHandler.showMessage(getString(R.string.language_already_added));
                        }
                    }
                });
            }
        });
        // The listener is set before start(), so a load that start() triggers has a receiver.
        langSelector.setActivity(this);
        langSelector.start();
    }

    @Override
    protected void initComponents() {
        adapterLayout = findViewById(R.id.adapter_view);
        appBarLayout = findViewById(R.id.appbar_layout);
        langSelector = findViewById(R.id.lang_selector);
        addButton = findViewById(R.id.iv_add);
    }
}
