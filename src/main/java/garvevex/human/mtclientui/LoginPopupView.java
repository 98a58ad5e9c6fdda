/*
 * Shows a combined sign-in and sign-up form inside a FrameLayout and reports the outcome to a
 * LoginCallback supplied by the host. setupViews inflates the layout, wires the clicks and opens
 * in register mode. A tappable phrase flips isRegisterMode, and the login button then runs either
 * attemptLogin or register. Each of those rebuilds the shared checkHolders list, validates every
 * field and, only if all pass, calls the auth or register service. On success both paths finish on
 * the main thread by hiding the progress bar, calling callback.onSuccess and then cancelLogin,
 * whose isCancelNotified flag keeps a cancellation error from following a reported success.
 * Several methods cast the context, so it must be a BaseActivity.
 */
package garvevex.human.mtclientui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.LoginEvent;
import garvevex.common.StringUtils;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.MtCallback;
import garvevex.common.api.MtRegisterClient;
import garvevex.common.api.MtRegisterService;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.pubnub.PubnubService;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.api.response.specialreponseobjects.RegisterResponse;
import garvevex.mainui.WebViewActivity;
import garvevex.machineui.util.Utils;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class LoginPopupView extends FrameLayout {
    private EditText emailInput;
    /**
     * Hidden while the soft keyboard is open and shown again when it closes, driven by the
     * listener set up in setupViews.
     */
    ViewGroup bottomLayout;
    public TextView loginButton;
    /**
     * Stays null when the one-argument constructor is used; the asynchronous handlers call it
     * without a null check, so it must be set before any request completes.
     */
    LoginCallback callback;
    ProgressBar progressBar;
    private EditText passwordInput;
    private TextView switchTextView;
    private View policyLayout;
    private TextView tvPolicy;
    private TextView forgotPasswordView;
    private EditText passwordAgainInput;
    private RelativeLayout passwordAgainLayout;
    private RelativeLayout firstNameLayout;
    private EditText firstNameInput;
    private RelativeLayout lastNameLayout;
    private EditText lastNameInput;
    private EditText phoneInput;
    private RelativeLayout phoneLayout;
    private TextView registerTranslatorView;
    /**
     * Built on the first tap of the test-login view and reused for every later tap.
     */
    public AlertDialog testLoginDialog;
    private View testLoginView;
    private TextView emailError;
    private TextView passwordError;
    private TextView firstNameError;
    private TextView passwordAgainError;
    private TextView lastNameError;
    private TextView phoneError;
    /**
     * Set to true by setupViews and flipped by the switch span; the login button reads it at click
     * time to choose register() or login().
     */
    boolean isRegisterMode;
    /**
     * One list shared by both modes: setupLoginChecks and setupRegisterChecks each clear it and
     * refill it, so it only holds the checks of the most recent validation.
     */
    private ArrayList<StringUtils.CheckHolder> checkHolders = new ArrayList<>();
    /**
     * Reset to false when a request starts; every asynchronous handler returns early when it is
     * true, and cancelLogin clears stored credentials when it is true.
     */
    boolean isAborted;
    /**
     * Becomes true once success has been reported or a cancellation sent; nothing in this class
     * sets it back to false, so cancelLogin sends its error only while no outcome has been
     * reported.
     */
    boolean isCancelNotified = false;
    /**
     * Filled from the email field when registration passes validation and reused as the login name
     * for the automatic sign-in after registering.
     */
    String userName;
    private String password;
    /**
     * Leaves callback null; setupViews runs here, so all views and listeners exist before the
     * constructor returns.
     */
    public LoginPopupView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * setupViews has already run through this(context) when the callback is stored; only
     * asynchronous handlers read the callback, after this constructor returns.
     */
    public LoginPopupView(Context context, LoginCallback callback) {
        this(context);
        this.callback = callback;
    }

    /**
     * Builds a link span for the policy text. A tap first tries the in-app web view and, if that
     * throws, falls back to an ACTION_VIEW intent. If both fail, the tap does nothing.
     */
    private ClickableSpan createLinkSpan(final String url) {

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {


                try {
                    WebViewActivity.openUrl(getContext(), url);
                } catch (Exception e1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e2) {

                    }
                }

            }

            // Overriding without calling super sets only the color, so the default link underline
            // is not drawn.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(AppProvider.getContext().getResources().getColor(R.color.x_primary));
            }
        };

    }

    /**
     * Rebuilds the mode-switch line and makes only the flag phrase inside it clickable. In
     * register mode it shows the sign-in wording, which offers the way back, and in sign-in mode
     * the sign-up wording.
     */
    private void updateSwitchText(boolean isRegisterMode) {
        String signText = AppProvider.getString2(isRegisterMode? R.string.dialog_switch_sign_in : R.string.dialog_switch_sign_up);
        String signFlag = AppProvider.getString2(isRegisterMode? R.string.dialog_switch_sign_in_flag : R.string.dialog_switch_sign_up_flag);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(signText);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.0f), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The SPANNABLE buffer type is what makes the cast of getText() to Spannable below valid.
        switchTextView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        switchTextView.setMovementMethod(LinkMovementMethod.getInstance());
        switchTextView.setHighlightColor(0); // Hides the highlighted text background when selecting a span.
        switchTextView.setTextColor(AppProvider.getContext().getResources().getColor(R.color.x_text_hint));
        Spannable spannable = (Spannable) switchTextView.getText();
        // The flag text must occur in the full text; otherwise indexOf gives -1 and setSpan
        // rejects the range.
        int startIndex = signText.indexOf(signFlag);
        int endIndex = startIndex + signFlag.length();
        spannable.setSpan(getSwitchSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Applies isRegisterMode to the whole form. It shows the four register-only rows, hides every
     * error label, sets the activity title and swaps the footer links and button text. It is
     * called after each mode switch.
     */
    final void updateViewsForMode() {
        passwordAgainLayout.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);
        firstNameLayout.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);
        lastNameLayout.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);
        phoneLayout.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);

        // All six error labels are hidden so that errors from the other mode do not stay on screen
        // after switching.
        emailError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        passwordAgainError.setVisibility(View.GONE);
        firstNameError.setVisibility(View.GONE);
        lastNameError.setVisibility(View.GONE);
        phoneError.setVisibility(View.GONE);
        // The title is set through the host activity, so the context must be a BaseActivity or
        // this cast throws.
        if (isRegisterMode) {

            ((BaseActivity) getContext()).setTitle(AppProvider.getContext().getResources().getString(R.string.dialog_register));
            forgotPasswordView.setVisibility(View.GONE);
            registerTranslatorView.setVisibility(View.VISIBLE);
            policyLayout.setVisibility(View.VISIBLE);
            loginButton.setText(AppProvider.getString2(R.string.login_dialog_register_button));

        } else {

            ((BaseActivity) getContext()).setTitle(AppProvider.getContext().getResources().getString(R.string.login));
            forgotPasswordView.setVisibility(View.VISIBLE);
            registerTranslatorView.setVisibility(View.GONE);
            emailInput.requestFocus();
            policyLayout.setVisibility(View.GONE);
            loginButton.setText(R.string.login_dialog_login_button);

            emailInput.requestFocus();
        }
   }
    /**
     * Validates the sign-in fields, then logs in and fetches the user profile. Success is reported
     * only after the profile fetch also succeeds. Every handler returns early when isAborted is
     * set.
     */
    final void attemptLogin() {
        Utils.hideKeyboard( (Activity) getContext());
        // The check list is rebuilt on every attempt because register replaces the same shared
        // list with its own checks.
        setupLoginChecks();
        boolean allOk = true;
        // every check is run so that each one can flag its own error
        for(StringUtils.CheckHolder checkHolder : checkHolders){
            // The check is called before the && so that short-circuiting never skips it. For
            // example, if the first check fails, allOk becomes false, but the later checks still
            // run and show their errors; written the other way round they would not run.
            allOk = (checkHolder.check()==null) && allOk;
        }
        // When any check fails, no request is sent and the progress bar is left as it was.
        if(allOk) {
            isAborted = false;
            progressBar.setVisibility(View.VISIBLE);


            // Email and password are read from the fields at the moment of the call, not from the
            // userName and password fields.
            Credentials.loginAsync(emailInput.getEditableText().toString(), passwordInput.getEditableText().toString(),
                    SafeCallback.wrap((Activity) getContext(), new LoginCallback() {

                        @Override
                        public void onLoggedIn() {

                        }

                        @Override
                        public void onSuccess(Void result) {

                            // A login that finishes after an abort is undone by clearing the
                            // credentials it just stored.
                            if(isAborted) {
                                Credentials.clearCredentials();
                                return;
                            }
                            // Any stored user is dropped and a logged-out event is posted before
                            // the new user is fetched.
                            LoggedUserStore.setLoggedUser(null);
                            BusProvider.getInstance().post(new LoginEvent(false));


                            LoggedUserStore.fetchLoggedUser(SafeCallback.wrap((Activity) getContext(), new UserCallback() {
                                @Override
                                public void onError(final MtException e) {
                                    // Credentials are cleared before the abort check, so a failed
                                    // profile fetch always leaves the user signed out.
                                    Credentials.clearCredentials();
                                    if(isAborted) {
                                        return;
                                    }

                                    ((Activity) getContext()).runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {

                                            progressBar.setVisibility(View.GONE);
                                            // Even when the profile fetch fails, the caller
                                            // receives onSuccess and the error goes to
                                            // ErrorHandler. cancelLogin is not called on this
                                            // path, so onLoggedIn is not sent.
                                            callback.onSuccess(null);
                                            isCancelNotified = true;
                                            ErrorHandler.handleError(e, null);

                                        }
                                    });
                                }


                                @Override
                                public void onSuccess(MtUser user, final boolean fromCache) {

                                    // The push service trigger and the logged-in event are posted
                                    // from the callback's own thread, before the main-thread work
                                    // below runs.
                                    PubnubService.triggerNow();
                                    BusProvider.getInstance().post(new LoginEvent(true));


                                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                progressBar.setVisibility(View.GONE);
                                                callback.onSuccess(null);
                                                isCancelNotified = true;
                                                // isCancelNotified is already true at this point, so
                                                // this call sends only onLoggedIn.
                                                cancelLogin();

                                        }
                                    });
                                }
                            }));
                        }



                        @Override
                        public void onError(final MtException e) {
                            // A login failure only hides the progress bar and shows a toast. The
                            // callback is not told, so the form stays open for another try.
                            if(isAborted) {
                                return;
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressBar.setVisibility(View.GONE);
                                    ErrorHandler.showToast(e.getMessage());
                                }
                            });

                        }
                    }));
        }
    }

    /**
     * Four sign-in checks: email not empty, email format, password not empty and a length check
     * given 3. Each pair of checks reports to its field's single error label.
     */
    private void setupLoginChecks() {
        this.checkHolders.clear();

        this.checkHolders.add(new StringUtils.CheckHolder(this.emailInput, StringUtils.notEmptyCheck, this.emailError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.emailInput, StringUtils.emailCheck, this.emailError));

        this.checkHolders.add(new StringUtils.CheckHolder(this.passwordInput, StringUtils.notEmptyCheck, this.passwordError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.passwordInput, new StringUtils.LengthCheck(3), this.passwordError));
    }


    /**
     * The span behind the mode-switch phrase. A tap toggles the mode, then rebuilds both the
     * phrase and the form. Its draw state sets only the color, so no underline is drawn.
     */
    private ClickableSpan getSwitchSpan() {

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                isRegisterMode = !isRegisterMode;
                updateSwitchText(isRegisterMode);
                updateViewsForMode();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(AppProvider.getContext().getResources().getColor(R.color.x_primary));
            }
        };
    }
    /**
     * Eight register checks covering first and last name, email, password and phone. The password
     * length check gets 4 here, against 3 for sign-in. The repeated password has no check;
     * register compares it with the password separately.
     */
    private void setupRegisterChecks() {
        this.checkHolders.clear();
        this.checkHolders.add(new StringUtils.CheckHolder(this.firstNameInput, StringUtils.notEmptyCheck, this.firstNameError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.lastNameInput, StringUtils.notEmptyCheck, this.lastNameError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.emailInput, StringUtils.notEmptyCheck, this.emailError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.emailInput, StringUtils.emailCheck, this.emailError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.passwordInput, StringUtils.notEmptyCheck, this.passwordError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.passwordInput, new StringUtils.LengthCheck(4), this.passwordError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.phoneInput, StringUtils.notEmptyCheck, this.phoneError));
        this.checkHolders.add(new StringUtils.CheckHolder(this.phoneInput, StringUtils.phoneCheck, this.phoneError));


    }

    /**
     * Clears a field's error as soon as the user edits it. It expects the field's tag, when set,
     * to be the error label shown for that field.
     */
    public static class MyTextWatcher implements TextWatcher {

        View view;
        public MyTextWatcher(View view) {
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The tag is cleared after the label is hidden, so later keystrokes skip this work
            // until a new error is set.
            final View errorView = (View) view.getTag();
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
                view.setTag(null);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Fills the email and password fields with one of three fixed accounts; any other value leaves
     * both fields unchanged.
     */
    final void setUser(int info){
        switch (info) {
            case 1: // client
                emailInput.setText("user1@mail.example");
                passwordInput.setText("<CLIENT_PASSWORD>");
                break;
            case 2:
                emailInput.setText("user2@mail.example");
                passwordInput.setText("<USER2_PASSWORD>");
                break;
            case 3:
                emailInput.setText("user3@mail.example");
                passwordInput.setText("<USER3_PASSWORD>");
                break;
        }
    }
    /**
     * Finds and wires all views, keeps the footer in step with the keyboard, starts in register
     * mode and attaches the error-clearing watchers. It runs once, from the constructor.
     */
    public void setupViews() {

        // Inflating with a null parent means the layout root's own layout_ attributes are ignored;
        // addView then gives it default frame parameters.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_login, null);
        this.addView(view);
        tvPolicy = view.findViewById(R.id.tv_policy);
        // The policy spans are built at once, even though the policy row is only visible in
        // register mode.
        setTvPolicy(tvPolicy);
        emailInput = (EditText) view.findViewById(R.id.et_user_name);
        emailError = (TextView) view.findViewById(R.id.tv_email_error);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        passwordError = (TextView) view.findViewById(R.id.tv_pwd_error);
        passwordAgainLayout = (RelativeLayout)view.findViewById(R.id.ll_password_again);
        passwordAgainInput = (EditText) view.findViewById(R.id.et_password_again);
        passwordAgainError = (TextView) view.findViewById(R.id.tv_pwd_again_error);
        firstNameLayout = (RelativeLayout)view.findViewById(R.id.ll_first_name);
        firstNameInput = (EditText)view.findViewById(R.id.et_first_name);
        firstNameError = (TextView)view.findViewById(R.id.tv_name_error);
        lastNameLayout = (RelativeLayout)view.findViewById(R.id.ll_last_name);
        lastNameInput = (EditText)view.findViewById(R.id.et_last_name);
        lastNameError = (TextView)view.findViewById(R.id.tv_username_error);
        phoneLayout = (RelativeLayout)view.findViewById(R.id.ll_phone);
        phoneInput = (EditText)view.findViewById(R.id.et_phone);
        phoneError = (TextView)view.findViewById(R.id.tv_phone_error);
        loginButton = (TextView) view.findViewById(R.id.tv_login);


        switchTextView = (TextView) view.findViewById(R.id.switch_one);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        policyLayout = view.findViewById(R.id.ll_policy);
        bottomLayout = (ViewGroup) view.findViewById(R.id.ll_bottom);


        testLoginView = view.findViewById(R.id.iv_test_login);
        forgotPasswordView = (TextView) view.findViewById(R.id.tv_forgot);
        registerTranslatorView = (TextView) view.findViewById(R.id.tv_register_translator);
        forgotPasswordView.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {

                WebViewActivity.openUrl(getContext(), GenericMtApiClient.passwordResetUrl);
            }
        });
        registerTranslatorView.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                WebViewActivity.openUrl(getContext(), GenericMtApiClient.rootUrl + "/login");
            }
        });
        progressBar.setVisibility(View.GONE);
        // The mode is read at click time, so the same button submits whichever form is showing.
        loginButton.setOnClickListener( new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (isRegisterMode) {
                    register();
                } else {
                    login();

                }
            }
        });

        // The footer is set to match the keyboard state at creation; the listener below only
        // reacts to later changes.
        if (KeyboardVisibilityEvent.isKeyboardVisible((Activity) getContext()))
            bottomLayout.setVisibility(View.GONE);
        else bottomLayout.setVisibility(View.VISIBLE);
        KeyboardVisibilityEvent.setEventListener((Activity) getContext(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(isOpen) {
                    bottomLayout.setVisibility(View.GONE);
                }else bottomLayout.setVisibility(View.VISIBLE);

            }
        });



        // The form opens in register mode; updateViewsForMode below sets the title again to the
        // same text.
        isRegisterMode = true;
        ((BaseActivity) getContext()).setTitle(AppProvider.getString2(R.string.dialog_register));


        updateSwitchText(isRegisterMode);
        updateViewsForMode();
        // One watcher per input field, each tied to its own field so that it reads that field's
        // tag.
        emailInput.addTextChangedListener(new MyTextWatcher(emailInput));
        passwordInput.addTextChangedListener(new MyTextWatcher(passwordInput));

        firstNameInput.addTextChangedListener(new MyTextWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new MyTextWatcher(lastNameInput));
        passwordAgainInput.addTextChangedListener(new MyTextWatcher(passwordAgainInput));
        phoneInput.addTextChangedListener(new MyTextWatcher(phoneInput));

        testLoginView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // The dialog is built only once; later taps show the same instance.
                if (testLoginDialog == null) {

                    testLoginDialog = new AlertDialog.Builder(getContext())
                            .setTitle("login")
                            .setNegativeButton("translators", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each button fills in one account and runs attemptLogin, the
                                    // sign-in path, even if the register form is showing, then
                                    // closes the dialog.
                                    setUser(2);
                                    attemptLogin();
                                    dialog.cancel();
                                }


                            })
                            .setPositiveButton("proof", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setUser(3);
                                    attemptLogin();
                                    dialog.cancel();
                                }


                            }).setNeutralButton("client", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setUser(1);  // client
                                    attemptLogin();
                                    dialog.cancel();
                                }

                            }).create();

                }

                testLoginDialog.show();
            }
        });
    }

    /**
     * Public entry for signing in; the login button calls it when not in register mode.
     */
    public void login() {
        attemptLogin();
    }

    /**
     * Finishes the exchange with the caller. It clears credentials if the attempt was aborted and
     * sends the "Login Cancelled" error only if no outcome was reported yet. It then always sends
     * onLoggedIn.
     */
    public void cancelLogin() {

        if(isAborted) {
            Credentials.clearCredentials();
        }
        // The flag is set before onError is called, so the error goes out only once even if
        // cancelLogin runs again.
        if(!isCancelNotified) {

            isCancelNotified = true;
            callback.onError(new MtException("Login Cancelled"));
        }
        callback.onLoggedIn();

    }


    /**
     * Validates the register form and checks that both passwords match, then registers a client
     * account. If that succeeds, it signs in with the new email and password. Every handler
     * returns early when isAborted is set.
     */
    protected void register() {

        setupRegisterChecks();
        // A spinner or mismatch error left from an earlier attempt is cleared before validating
        // again.
        progressBar.setVisibility(View.GONE);
        passwordAgainError.setVisibility(View.GONE);
        boolean allOk = true;
        // every check is run so that each one can flag its own error
        for(StringUtils.CheckHolder checkHolder : checkHolders){
            allOk = (checkHolder.check()==null) && allOk;
        }
        if(allOk) {
            // These values are stored before the match check, so they are updated even when the
            // passwords differ.
            this.userName = this.emailInput.getText().toString();
            this.password = this.passwordInput.getText().toString();
            final String passwordAgain = this.passwordAgainInput.getText().toString();
            // The repeated password is compared only after all eight checks pass; a mismatch shows
            // its error and sends nothing.
            if(!passwordAgain.equals(this.password)) {
                passwordAgainError.setText(R.string.passwrod_not_same);
                passwordAgainError.setVisibility(View.VISIBLE);
            } else {
                passwordAgainError.setVisibility(View.GONE);
                emailInput.requestFocus();
                isAborted = false;
                progressBar.setVisibility(View.VISIBLE);




                final String firstName = firstNameInput.getEditableText().toString();
                final String lastName = lastNameInput.getEditableText().toString();
                final String phone = phoneInput.getEditableText().toString();


                MtRegisterService registerService = MtRegisterClient.getInstance().getService();
                // The sixth and seventh arguments are fixed: an empty string and the account type
                // "client".
                registerService.register(firstName, lastName, password, userName,
                        phone, "", "client", new MtCallback<RegisterResponse>() {
                            @Override
                            public void onFailure(MtException e, boolean toDiscard) {


                                if (isAborted) {
                                    return;
                                }

                                progressBar.setVisibility(View.GONE);
                                ErrorHandler.handleError(e, null);
                            }

                            @Override
                            public void onSuccess(RegisterResponse response) {



                                // When aborted, the register response is ignored and no sign-in
                                // follows.
                                if (!isAborted) {
                                    // passwordAgain equals password at this point, because of the
                                    // match check above.
                                    Credentials.loginAsync(userName, passwordAgain
                                            , new LoginCallback() {

                                                @Override
                                                public void onLoggedIn() {

                                                }

                                                @Override
                                                public void onSuccess(Void result) {



                                                    // progressBar.post runs the UI work on the main
                                                    // thread. As on the sign-in path, the caller gets
                                                    // onSuccess and then only onLoggedIn from
                                                    // cancelLogin; a failure gets onError("Login
                                                    // Cancelled") unless already notified.
                                                    progressBar.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            progressBar.setVisibility(View.GONE);
                                                            callback.onSuccess(null);
                                                            isCancelNotified = true;
                                                            cancelLogin();
                                                        }
                                                    });
                                                    // The logged-in event is posted right away from the
                                                    // callback's thread, without waiting for the queued
                                                    // runnable above.
                                                    BusProvider.getInstance().post(new LoginEvent(true));
                                                }

                                                @Override
                                                public void onError(MtException e) {
                                                    // If the sign-in after registering fails, the
                                                    // spinner is hidden and cancelLogin reports "Login
                                                    // Cancelled" and onLoggedIn; no toast is shown.
                                                    progressBar.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressBar.setVisibility(View.GONE);
                                                            cancelLogin();
                                                        }
                                                    });
                                                }
                                            });


                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns the context cast to Activity, the same cast the other methods make inline; it throws
     * if the view was created with a context that is not an Activity.
     */
    protected Activity getActivity() {

        return (Activity) getContext();
    }


    /**
     * Makes the terms-of-service and privacy phrases inside the policy sentence into links to
     * pages under siteUrl. It uses the same span setup as updateSwitchText.
     */
    public void setTvPolicy(TextView tvPolicy) {

        String policyText = AppProvider.getString2(R.string.policy);
        String tos = AppProvider.getString2(R.string.terms_of_service);
        String pp = AppProvider.getString2(R.string.privacy_policy);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(policyText);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.0f), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvPolicy.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(0); // Hides the highlighted text background when selecting a span.

        tvPolicy.setTextColor(AppProvider.getContext().getResources().getColor(R.color.x_text_hint));
        Spannable spannable = (Spannable) tvPolicy.getText();
        // Both phrases must appear in the policy text, or indexOf returns -1 and setSpan rejects
        // the range.
        int startIndex = policyText.indexOf(tos);
        int endIndex = startIndex + tos.length();
        spannable.setSpan(createLinkSpan(GenericMtApiClient.siteUrl + "/page/terms-of-use"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startIndex = policyText.indexOf(pp);
        endIndex = startIndex + pp.length();
        spannable.setSpan(createLinkSpan(GenericMtApiClient.siteUrl + "/page/privacy"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }
}
