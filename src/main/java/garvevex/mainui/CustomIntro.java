/*
 * Onboarding screen built on the AppIntro library, with all slides and bars in one dark background
 * color.
 */
package garvevex.mainui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.marstranslation.free.R;

/**
 * Three-slide intro. Both the onSkipPressed and onDonePressed overrides finish the activity after the
 * superclass call.
 */
public final class CustomIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides appear in the order added; each uses a title string, a description string and a
        // page drawable.
        addSlide(AppIntroFragment.newInstance(getString(R.string.intro1), getString(R.string.intro1_des), R.drawable.page_1, Color.parseColor("#323a45")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.intro2), getString(R.string.intro2_des), R.drawable.page_2, Color.parseColor("#323a45")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.intro3), getString(R.string.intro3_des), R.drawable.page_3, Color.parseColor("#323a45")));

        setBarColor(Color.parseColor("#323a45"));
        setSeparatorColor(Color.parseColor("#323a45"));
        // The skip button is hidden; onSkipPressed still finishes the activity if it is invoked.
        showSkipButton(false);
        showStatusBar(false);
        setVibrateIntensity(30);
    }

    /**
     * Empty override, so the back key does not leave the intro.
     */
    @Override
    public void onBackPressed() {
    }

    private void finishIntro() {
        finish();
    }

    @Override
    public void onSkipPressed(Fragment oldFragment) {
        super.onSkipPressed(oldFragment);
        finishIntro();
    }

    @Override
    public void onDonePressed(Fragment oldFragment) {
        super.onDonePressed(oldFragment);
        finishIntro();
    }
}
