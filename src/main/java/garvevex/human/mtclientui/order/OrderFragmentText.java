/*
 * Runs a form for ordering a human text translation: the user types text, or records or picks a
 * file, chooses languages, sees a live quote and submits the order through login and payment.
 * Every step reads and writes one shared Order instance, obtained through getOrder().
 * loadOrderData rebuilds that instance, and onDestroyView resets it. onCreateView must run first.
 * It binds views, fetches the user, registers on the event bus and calls initialize. initialize
 * then restores or creates order data, applies arguments and sets up the file list and listeners.
 * Quote and upload callbacks post back to the UI thread, and bus events clear or reset the form
 * after payment or placement.
 */
package garvevex.human.mtclientui.order;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commit451.adapterlayout.AdapterLinearLayout;
import com.greysonparrelli.permiso.Permiso;
import com.marstranslation.free.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseFragment;
import garvevex.common.BusProvider;
import garvevex.common.ErrorDisplay;
import garvevex.common.ErrorDisplay.OnCanRefreshListener;
import garvevex.common.ErrorHandler;
import garvevex.common.LogUtil;
import garvevex.common.LoginEvent;
import garvevex.common.OrderPlacedEvent;
import garvevex.common.ProgressActivity;
import garvevex.common.StringUtils;
import garvevex.common.Util;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.NetworkError;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.callbackutils.TCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.storage.StringStore;
import garvevex.human.adapter.UploadableFilesRecyclerViewAdapter;
import garvevex.human.api.order.Order;
import garvevex.human.api.order.Order.CanPlaceOrder;
import garvevex.human.api.order.Order.OrderData;
import garvevex.human.api.order.PlaceOrderHelper;
import garvevex.human.api.order.UploadableFile;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.FileUploadCallback;
import garvevex.human.listeners.QuoteChangeCallback;
import garvevex.human.listeners.SourceLangsCallback;
import garvevex.human.listeners.TargetLangsCallback;
import garvevex.human.mtclientui.LoginActivity;
import garvevex.human.mtclientui.buycredit.OrderPayable;
import garvevex.human.mtclientui.buycredit.PendingPaymentActivity;
import garvevex.human.store.PendingOrderStore;
import garvevex.human.store.SourceLangStore;
import garvevex.human.util.AudioUtils;
import garvevex.human.util.DateUtils;
import garvevex.human.util.MyPermiso;
import garvevex.human.util.PickFile;
import garvevex.human.widget.AudioFileRecordView;
import garvevex.lang.SelectorLangAbs;
import garvevex.lang.SelectorLangMt;
import garvevex.machineui.view.widget.AudioRecordingView.AudioRecordingListener;
import garvevex.mainui.MainActivity;
import garvevex.mainui.WebViewActivity;

public class OrderFragmentText extends BaseFragment {

  /**
   * The arguments are read later by handleArguments, which looks for the keys "action", "data",
   * "src" and "target".
   */
  public static OrderFragmentText newInstance(Bundle args) {
    OrderFragmentText fragment = new OrderFragmentText();
    fragment.setArguments(args);
    return fragment;
  }
  ImageView wordsIcon;
  ImageView priceIcon;

  /**
   * Shows the target language's own rate by concatenating the raw double, so 2.0 displays as
   * "$2.0". The total quote uses StringUtils.formatPrice in showPriceText instead.
   */
  private void showTextPrice(double price) {
    if (textPriceText != null) {
      textPriceText.setText("$" + price);
    }
  }

  ProgressActivity progressView;
  private View priceVoiceLayout;
  private Toolbar toolbar;
  public TextView priceText;
  private AdapterLinearLayout filesLayout;
  private UploadableFilesRecyclerViewAdapter filesAdapter;
  private LinearLayout filesContainer;
  private ImageButton clearButton;
  private RelativeLayout textLayout;
  public EditText textInput;
  private FrameLayout infoLayout;
  public ImageButton micButton;
  private ImageButton fileButton;
  LinearLayout charCountLayout;
  private LinearLayout tapToStartLayout;
  public TextView wordText;
  public TextView wordCountText;
  public TextView textPriceText;
  public TextView resultText;
  private LinearLayout priceLayout;
  private LinearLayout wordsLayout;
  private RelativeLayout bottomBarLayout;
  private View textContentView;
  private RelativeLayout doneLayout;
  private RelativeLayout currentDoneLayout;
  private ImageView closeHelpButton;
  TextView timeText;
  /**
   * Every field read elsewhere is set here, so this must run before any other method; onCreateView
   * calls it first. Each cast assumes the layout's view type, and a different type throws
   * ClassCastException.
   */
  private void bindViews(View view) {
    progressView = (ProgressActivity) view.findViewById(R.id.progress_activity);
    closeHelpButton = (ImageView) view.findViewById(R.id.iv_close_help);
    wordsIcon = (ImageView) view.findViewById(R.id.iv_words);
    priceIcon = (ImageView) view.findViewById(R.id.iv_price);
    priceText = (TextView) view.findViewById(R.id.tv_price);
    helpText = (TextView) view.findViewById(R.id.tv_help);
    textPriceText = (TextView) view.findViewById(R.id.tv_text_price);
    wordText = (TextView) view.findViewById(R.id.tv_word_text);
    timeText = (TextView) view.findViewById(R.id.tv_time);
    resultText = (TextView) view.findViewById(R.id.tv_result);
    filesLayout = (AdapterLinearLayout) view.findViewById(R.id.adapterll_files);
    langSelector = (SelectorLangMt) view.findViewById(R.id.lang_selector);
    textLayout =
        (RelativeLayout) view.findViewById(R.id.layout_text);
    textInput = (EditText) view.findViewById(R.id.tv_text);
    micButton = (ImageButton) view.findViewById(R.id.ib_mic);
    fileButton = (ImageButton) view.findViewById(R.id.ib_file);
    wordCountText = (TextView) view.findViewById(R.id.tv_text_words1);

    filesContainer = (LinearLayout) view.findViewById(R.id.ll_files);
    charCountLayout = (LinearLayout) view.findViewById(R.id.ll_char_count);
    textContentView = view.findViewById(R.id.ll_text_content);
    doneLayout = (RelativeLayout) view.findViewById(R.id.rl_done);
    clearButton = (ImageButton) view.findViewById(R.id.iv_add_text_content_clear);
    infoLayout = (FrameLayout) view.findViewById(R.id.ll_info);
    tapToStartLayout = (LinearLayout) view.findViewById(R.id.ll_tap_to_start);
    priceLayout = (LinearLayout) view.findViewById(R.id.price);
    wordsLayout = (LinearLayout) view.findViewById(R.id.words);
    bottomBarLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar);
    priceVoiceLayout = view.findViewById(R.id.ll_price_voice);
    toolbar = (Toolbar) view.findViewById(R.id.actionbar);

  }
  SelectorLangMt langSelector;
  /**
   * Both onCreateView and setupFileList register on the bus, and this flag keeps the second
   * attempt from registering again.
   */
  boolean busRegistered = false;

  /**
   * Clears the typed text first, so the form never holds text and files together. It then starts
   * the upload at once and redraws, and refreshFiles switches the form into file mode.
   */
  private void addFile(String realPath) {
    textInput.setText("");
    getOrder().orderFileManager.addFile(realPath).startUpload();
    refreshFiles();
  }

  private void showPriceText(double price) {
    priceText.setText(StringUtils.formatPrice(price));
  }

  private void clearViewAnimation(View view) {
    view.clearAnimation();
  }

  /**
   * setText fires the TextWatcher from setListeners, which copies the text into the Order and
   * updates the clear button. The cursor is moved to the end. The count row is only shown here;
   * the watcher hides it when the text becomes empty.
   */
  private void setInputText(String text) {
    textInput.setText(text);
    textInput.setSelection(textInput.getEditableText().length()); //moves cursor to end of text
    if (textInput.getText().length() > 0) {
      charCountLayout.setVisibility(View.VISIBLE);
    }
    updateTapToStart();
  }
  /**
   * A translator account sees the empty state with the selector hidden, and any other user sees
   * the form. If the fetch fails, the form is shown and initialize runs, which reloads the order
   * data and rebinds the file list and listeners.
   */
  private void fetchUser() {
    LoggedUserStore.fetchLoggedUser(SafeCallback.wrap(this, new UserCallback() {
      @Override
      public void onError(MtException exception) {
        Util.showContent(progressView);
        langSelector.setVisibility(View.VISIBLE);
        initialize();

      }

      @Override
      public void onSuccess(MtUser user, boolean isCached) {
        if (user.isTranslator) {
          Util.showEmptyState(progressView);
          langSelector.setVisibility(View.GONE);
        } else {
          Util.showContent(progressView);
          langSelector.setVisibility(View.VISIBLE);
        }
      }
    }));

  }
  /**
   * The 300-word cap is checked before the Order's own check, so 301 words shows the fixed limit
   * message while exactly 300 goes on to checkCanPlaceOrder. Only OK submits; any other result
   * shows its own message.
   */
  private OnClickListenerDebounced createDoneListener() {
    return new OnClickListenerDebounced() {
      @Override
      public void onDebouncedClick(View v) {
        if (getOrder().getWordCount() > 300) {

          ErrorHandler.showMessage("字数最多为300");
        } else {

          CanPlaceOrder canPlaceOrder = getOrder().checkCanPlaceOrder();
          if (canPlaceOrder == CanPlaceOrder.OK) {
            submitOrder();
          } else {
            ErrorHandler.showMessage(canPlaceOrder.getMessage());
          }
        }

      }
    };
  }
  /**
   * Redraws the form from the Order's upload tasks. It runs after every add, removal, upload
   * progress tick and error, so it also rebinds file callbacks so that newly added tasks get one.
   * With files present, the mic button turns into a keyboard button that drops all files and
   * returns to text mode.
   */
  final void refreshFiles() {
    micButton.setVisibility(View.VISIBLE);
    infoLayout.setVisibility(View.VISIBLE);
    filesAdapter.setFiles(getOrder().orderFileManager.getFileUploadTasks());
    filesAdapter.notifyDataSetChanged();
    bindFileCallbacks();
    currentDoneLayout = doneLayout;
    if (filesAdapter.getItemCount() > 0) {
      filesContainer.setVisibility(View.VISIBLE);
      textContentView.setVisibility(View.GONE);
      micButton.setImageDrawable(
          AppProvider.getContext().getResources().getDrawable(R.drawable.ic_keyboard_black_48dp));
      micButton.setOnClickListener(new OnClickListenerDebounced() {
        @Override
        public void onDebouncedClick(View v) {
          getOrder().orderFileManager.removeAllFiles();
          refreshFiles();
        }
      });
      priceVoiceLayout.setVisibility(View.VISIBLE);
      hideTapToStart();
    } else {
      micButton.setImageDrawable(
          AppProvider.getContext().getResources().getDrawable(R.drawable.ic_mic_black_48dp));
      filesContainer.setVisibility(View.GONE);
      textContentView.setVisibility(View.VISIBLE);
      priceVoiceLayout.setVisibility(View.GONE);
      // In text mode the mic records audio. Because the recording goes through addFile, which
      // clears the text, the user is asked to confirm first whenever the Order still holds text.
      micButton.setOnClickListener(new OnClickListenerDebounced() {
        @Override
        public void onDebouncedClick(View v) {
          if (!garvevex.machine.utils.StringUtils.isEmpty(getOrder().getText())) {

            new AlertDialog.Builder(getBaseActivity()).setMessage(AppProvider.getString2(R.string.lose_text_warning))
                .setTitle(AppProvider.getString2(R.string.warning)).setPositiveButton(AppProvider.getString2(R.string.continue1), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestRecordPermission();
                  }
                }).setNegativeButton(AppProvider.getString2(R.string.cancel), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                }).show();
          } else {
            requestRecordPermission();
          }
        }
      });
      updateTapToStart();
    }
    // currentDoneLayout is always doneLayout here, and a fresh debounced done listener replaces
    // the one set in setListeners.
    currentDoneLayout.setOnClickListener(createDoneListener());
  }
  final void updateTapToStart() {
    if (textInput.getText().length() == 0) {
      tapToStartLayout.setVisibility(View.VISIBLE);
    } else {
      tapToStartLayout.setVisibility(View.GONE);
    }
  }
  /**
   * The link text must occur inside the help string. The span covers its first occurrence and is
   * applied to the TextView's own Spannable, which BufferType.SPANNABLE makes available for the
   * cast below.
   */
  private void setupHelpText() {
    String helpString = AppProvider.getString2(R.string.order_help);
    String links = AppProvider.getString2(R.string.order_help_link);

    SpannableStringBuilder sb = new SpannableStringBuilder(helpString);
    sb.setSpan(new RelativeSizeSpan(1.0f), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    helpText.setText(sb, TextView.BufferType.SPANNABLE);
    helpText.setMovementMethod(LinkMovementMethod.getInstance());
    helpText.setHighlightColor(Color.TRANSPARENT);  // prevent TextView change background when highlight
    helpText.setTextColor(AppProvider.getContext().getResources().getColor(R.color.x_text_hint));

    Spannable shownText = (Spannable) helpText.getText();
    int start = helpString.indexOf(links);
    int end = start + links.length();
    shownText.setSpan(createHelpLinkSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
  /**
   * Opens the site in the in-app web view and falls back to a system ACTION_VIEW intent if that
   * throws. A second failure is ignored. updateDrawState does not call super, so the link takes
   * the primary colour without the default underline.
   */
  private ClickableSpan createHelpLinkSpan() {
    return new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        try {
          WebViewActivity.openUrl(getContext(), GenericMtApiClient.siteUrl);
        } catch (Exception e) {
          try {
            getContext().startActivity(
                new Intent(Intent.ACTION_VIEW).setData(Uri.parse(GenericMtApiClient.siteUrl)));
          } catch (Exception e1) {
          }
        }
      }

      @Override
      public void updateDrawState(TextPaint ds) {// override updateDrawState
        ds.setColor(AppProvider.getContext().getResources().getColor(R.color.x_primary));
      }
    };
  }
  /**
   * Replaces each task's primary callback. The callbacks may arrive off the UI thread, so every
   * branch posts to runOnUiThread. Only a finished upload restarts the quote, so the price
   * reflects the file once the server has it.
   */
  private void bindFileCallbacks() {
    List<UploadableFile> list = getOrder().orderFileManager.getFileUploadTasks();
    for (UploadableFile uploadableFile : list) {
      uploadableFile.setPrimaryCallback(new FileUploadCallback() {

        @Override
        public void onError(MtException exception) {
          getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              refreshFiles();
            }
          });
        }

        @Override
        public void onUploaded(FileUploadResponse response) {
          getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              getOrder().startQuoteRefresh();
              refreshFiles();
            }
          });
        }

        @Override
        public void onProgress(int progressPercent) {
          getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              refreshFiles();
            }
          });
        }
      });
    }
  }
  /**
   * Reads the DATA column of the first row. A null cursor or missing column throws, and the caller
   * in onActivityResult catches that and falls back to the Uri's own path.
   */
  public String getPathFromUri(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = getBaseActivity().managedQuery(contentUri, proj, null, null,null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  private void setListeners() {
    closeHelpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only records the flag in StringStore; the help view itself is not touched here.
        StringStore.putString("show_help", "false");

      }
    });
    doneLayout.setOnClickListener(createDoneListener());

    fileButton.setOnClickListener(new OnClickListenerDebounced() {
      @Override
      public void onDebouncedClick(View v) {
        // Request code 3000 is matched in onActivityResult, which resolves the chosen file's path.
        startActivityForResult(PickFile.pickerIntent("*/*"), 3000);
      }
    });

    clearButton.setOnClickListener(new OnClickListenerDebounced() {
      @Override
      public void onDebouncedClick(View v) {
        setInputText("");

      }
    });

    textInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Any edit marks the quote as calculating. The Order text is written in afterTextChanged,
      // which runs after this, so the Order still holds the old text at this point.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        handleCanPlaceOrder(CanPlaceOrder.CALCULATING);
        if (textInput.getText().length() > 0) {
          charCountLayout.setVisibility(View.VISIBLE);
          hideTapToStart();
        } else {
          charCountLayout.setVisibility(View.GONE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (s != null) {
          updateClearButton();
          getOrder().setText(s.toString());
        }
      }
    });

    textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          hideTapToStart();
        } else {
          updateTapToStart();
        }
      }
    });
  }

  final void hideTapToStart() {
    tapToStartLayout.setVisibility(View.GONE);
  }
  /**
   * Both storage and audio permission must be granted before the recorder opens; a partial grant
   * shows the denial dialog.
   */
  final void requestRecordPermission() {

    MyPermiso.requestPermissions(getBaseActivity(), new Permiso.IOnPermissionResult() {
      @Override
      public void onRationaleRequested(Permiso.IOnRationaleProvided onRationaleProvided, String... permissions) {
        Permiso.getInstance().showRationaleInDialog(AppProvider.getString2(R.string.record_audio_permission_title),
            AppProvider.getString2(R.string.record_audio_permission_desc), null,
            onRationaleProvided);
      }

      @Override
      public void onPermissionResult(Permiso.ResultSet resultSet) {
        if (resultSet.areAllPermissionsGranted()) {
          showRecordDialog();
        } else {
          showPermissionDenied();
        }
      }
    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
  }

  /**
   * The dismiss listener finishes the recording however the dialog closes, whether by result,
   * cancel, error or the user, and logs any failure. A finished recording's path goes to addFile
   * like a picked file.
   */
  final void showRecordDialog() {
    final AudioFileRecordView view = new AudioFileRecordView(getBaseActivity());
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getBaseActivity());
    alertDialogBuilder.setView(view);
    final AlertDialog dialog = alertDialogBuilder.show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (view != null) {
          try {
            view.finishRecording();
          } catch (Exception e) {
            LogUtil.logException(e);
          }
        }
      }
    });
    view.setAudioRecordingListener(new AudioRecordingListener<String>() {
      @Override
      public void onResult(String result) {
        dialog.dismiss();
        addFile(result);
      }

      @Override
      public void onCancel() {
        dialog.dismiss();
      }

      @Override
      public void onError(Exception e) {
        dialog.dismiss();
        // A failure without a message is shown as the recorder's own failures are. A failed audio
        // source is reported as a permission problem, not a general error.
        if (e.getMessage() == null) {
          ErrorHandler.showMessage(AppProvider.getString2(R.string.record_error));
        } else if (e.getMessage().contains("setAudioSource failed")) {
          showPermissionDenied();
        } else {
          ErrorHandler.showThrowable(e);
        }
      }
    });

  }
  /**
   * Shown both on a refused permission request and when the recorder reports an audio-source
   * failure.
   */
  final void showPermissionDenied() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
    builder.setMessage(AppProvider.getString2(R.string.audio_permission_not_granted)).setTitle(
        AppProvider.getString2(R.string.permission_not_granted_title));
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    // Get the AlertDialog from create()
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  final void updateClearButton() {
    if (textInput.getText().toString().length() == 0) {
      clearButton.setVisibility(View.GONE);
    } else {
      clearButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The new order's id is kept in orderId, so onOrderPlacedEvent resets only for this order. A
   * failure building the details shows its message and leaves the form unchanged.
   */
  final void placeOrder() {
    try {
      OrderPayable payable = new OrderPayable(PlaceOrderHelper.createPlaceOrderDetails(getOrder()));
      orderId = payable.placeOrderDetails.id;
      PendingPaymentActivity.start(getBaseActivity(), payable);
    } catch (MtException e) {
      ErrorHandler.showMessage(e.getMessage());
    }
  }

  public TextView helpText;
  protected String orderId;

  /**
   * In file mode the result shows the first file's duration and hides the word label. In text
   * mode, a count above 299 caps input at the text's current character length once and shows the
   * limit message. For example, 300 words in 1500 characters gives LengthFilter(1500), so typing
   * stops. When the count drops back to 299 or below, the 2000-character cap and normal colour
   * return.
   */
  protected void updateWordCount(long wordCount) {
    if (resultText != null && getOrder() != null) {
      if (getOrder().orderFileManager.getFileUploadTasks().size() > 0) {
        UploadableFile source = getOrder().orderFileManager.getFileUploadTasks().get(0);
        if (source != null) {
          resultText.setText(AudioUtils.formatDuration((int) source.durationMilli));
        } else {
          resultText.setText("0:00");
        }
        wordText.setVisibility(View.GONE);
      } else {
        resultText.setText(String.valueOf(wordCount));
        wordText.setText(AppProvider.getQuantityString2(R.plurals.words, (int) wordCount));
        wordText.setVisibility(View.VISIBLE);
        wordCountText.setText(String.valueOf(wordCount));
        if (wordCount > 299) {
          if (!lengthLimited) {
            InputFilter[] maxLength = new InputFilter[1];
            maxLength[0] = new InputFilter.LengthFilter(getOrder().getText().length());
            textInput.setFilters(maxLength);
            textInput.setTextColor(AppProvider.getContext().getResources().getColor(R.color.x_primary));
            ErrorHandler.showMessage("字数最多为300");
            lengthLimited = true;
          }
        } else {
          InputFilter[] maxLength = new InputFilter[1];
          maxLength[0] = new InputFilter.LengthFilter(2000);
          textInput.setFilters(maxLength);
          textInput.setTextColor(AppProvider.getContext().getResources().getColor(R.color.x_text_primary_dark));
          lengthLimited = false;
        }
      }

    }
  }
  /**
   * Set once the cap is applied, so later quotes at 300 or more words neither replace the filter
   * nor repeat the message.
   */
  boolean lengthLimited = false;

  protected void showNetworkError(OnCanRefreshListener onCanRefreshListener) {
    getBaseActivity().showError(new NetworkError(""), onCanRefreshListener);
  }



  void handleCanPlaceOrder(CanPlaceOrder canPlaceOrder) {
    if (canPlaceOrder != CanPlaceOrder.OK) {
    }
  }
  /**
   * Order.initialize replaces the shared Order, so every later getOrder() sees the new data. The
   * selector gets a new listener on each call. The quote callback is installed by fetchQuote
   * before startQuoteRefresh, so the first quote has a receiver.
   */
  protected void loadOrderData(OrderData pendingOrder) {
    Order.initialize(pendingOrder, getOrderType());
    getOrder().saveAndNotify();
    getOrder().setAutomaticRefeshQuote(true);
    getLanguageSelector().setActivity(getActivity());
    getLanguageSelector().setLanguage(getOrder().getSourceLanguage(), getOrder().getTargetLanguage());
    getLanguageSelector().setLanguageSelectorListener(
        new SelectorLangAbs.LanguageSelectorListener<MtLanguage>() {
          // On first load, an Order without a source language takes the selector's defaults.
          // Otherwise the Order's own languages are pushed back into the selector.
          @Override
          public void onLanguagesLoaded() {
            // As below: the form may be gone, and its Order reset, when the languages arrive.
            if (getOrder() == null) return;
            showContent();
            if (getOrder().getSourceLanguage() == null) {
              getOrder().setSourceLanguage((MtLanguage) getLanguageSelector().getSrcLanguage());
              getOrder().setTargetLanguage(
                  (MtLanguage) getLanguageSelector().getTargetLanguage());
            } else {
              getLanguageSelector().setLanguage(getOrder().getSourceLanguage(),
                  getOrder().getTargetLanguage());
            }
          }

          @Override
          public void onError(MtException ex, boolean ignored) {
            // The retry restarts the selector's language load with the current activity.
            Util.showErrorDisplay(progressView, new ArrayList<Integer>(),
                ErrorDisplay.fromDownloadFailure(new OnCanRefreshListener() {
                  @Override
                  public void onRefresh() {
                    langSelector.setActivity(getActivity());
                    langSelector.start();
                  }
                }));
          }

          @Override
          public void onLanguageSelected(MtLanguage srcLanguage,
              MtLanguage targetLanguage) {
            // The languages may arrive after this form's view was torn down and its Order reset.
            if (getOrder() == null) return;
            showContent();
            getOrder().setSourceLanguage(srcLanguage);
            getOrder().setTargetLanguage(targetLanguage);
            showTextPrice(targetLanguage.price);

          }
        });
    // The selector starts 100 ms later through a Handler on the calling thread's Looper, and each
    // call to this method schedules another start.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        getLanguageSelector().start();
      }
    }, 100);

    // The per-language price is shown only when a target language is already known. Otherwise it
    // waits for onLanguageSelected.
    if(getOrder().getTargetLanguage()!=null){
      showTextPrice(getOrder().getTargetLanguage().price);
    }
    fetchQuote();

    updateWordCount(getOrder().getWordCount());
    getOrder().startQuoteRefresh();
  }

  /**
   * For "translate_text_human", the passed text is loaded at once. A missing source code keeps the
   * pending order that initialize already loaded and shows a message. Other actions and absent
   * arguments change nothing.
   */
  public void handleArguments() {

    if (getArguments() != null) {
      Bundle bundle = getArguments();
      if (bundle != null) {
        String action = bundle.getString("action");
        if ("translate_text_human".equals(action)) {
          final OrderData pendingOrder = new OrderData();
          pendingOrder.text = bundle.getString("data");
          final String srcLangCode = bundle.getString("src");
          final String targetLangCode = bundle.getString("target");
          if (srcLangCode == null) {
            ErrorHandler.showMessage("Source Language not available in Instant Translation");
          } else {
            loadOrderData(pendingOrder);
            // The selector has not loaded its languages yet, so the codes are looked up in the store.
            SourceLangStore.loadLanguages(SafeCallback.wrap(this, new SourceLangsCallback() {
              @Override
              public void onSuccess(List<MtLanguage> languages) {
                // Each source language whose code matches sets the Order source and loads its
                // targets. A matching target is set on the Order, and loadOrderData then runs
                // again with the same pendingOrder even if no target matched.
                for (final MtLanguage lang : languages) {
                  if (lang.code.equals(srcLangCode)) {
                    getOrder().setSourceLanguage(lang);
                    langSelector.loadTargetLanguages(lang, new TargetLangsCallback() {
                      @Override
                      public void onSuccess(List<MtLanguage> targetLangs) {
                        if (targetLangs != null) {
                          for (final MtLanguage tLang : targetLangs) {
                            if (tLang.code.equals(targetLangCode)) {
                              getOrder().setTargetLanguage(tLang);
                            }
                          }
                        }
                        loadOrderData(pendingOrder);
                      }

                      @Override
                      public void onError(MtException error) {
                        // The retry reuses this same callback, so a repeated failure offers the
                        // retry again.
                        final TargetLangsCallback retry = this;
                        showNetworkError(new OnCanRefreshListener() {
                          @Override
                          public void onRefresh() {
                            langSelector.loadTargetLanguages(lang, retry);
                          }
                        });
                      }
                    });
                  }
                }
              }

              @Override
              public void onError(MtException error) {
                // The selector's own load of the same list shows the failure.
              }
            }));
          }
        }
      }
    }

  }

  /**
   * The adapter is built over the current Order's task list. refreshFiles and setListeners then
   * run, and setListeners adds another TextWatcher on each call. Bus registration is skipped if
   * onCreateView already did it.
   */
  protected void setupFileList() {
    filesAdapter =
        new UploadableFilesRecyclerViewAdapter(getBaseActivity(), getOrder().orderFileManager.getFileUploadTasks(),
            new UploadableFilesRecyclerViewAdapter.OnListFragmentInteractionListener() {
            });

    filesLayout.setAdapter(filesAdapter);

    refreshFiles();
    setListeners();
    try {
      if (!busRegistered) {
        BusProvider.getInstance().register(this);
        busRegistered = true;
      }

    } catch (IllegalArgumentException e) {

    }

  }
  /**
   * Otto dispatches by parameter type, so every String posted on the bus reaches this method. Only
   * "completePayable" clears the order and redraws.
   */
  @Subscribe
  public void completePayable(String method) {
    if ("completePayable".equals(method)) {
      getOrder().clearOrderData();
      refreshFiles();

    }
  }
  /**
   * Selects which pending order PendingOrderStore returns and is passed to Order.initialize as the
   * order type.
   */
  protected String getOrderType() {
    return "text";
  }
  /**
   * Keeps the chosen languages across the reset. loadOrderData builds an empty Order, the
   * languages are restored on it, and clearing the field pushes empty text through the watcher.
   */
  protected void resetOrder() {
    MtLanguage srcLanguage = getOrder().getSourceLanguage();
    MtLanguage targetLanguage = getOrder().getTargetLanguage();
    loadOrderData(new OrderData());
    getOrder().setSourceLanguage(srcLanguage);
    getOrder().setTargetLanguage(targetLanguage);
    setInputText("");
    refreshFiles();
  }
  public SelectorLangAbs getLanguageSelector() {
    return langSelector;
  }

  protected void showContent() {
    progressView.showContent();
  }

  /**
   * Pending data is loaded first, and arguments may then replace it. The field is filled from the
   * Order, and wordCountText starts with the text's character count until the first quote writes
   * the word count. setupFileList comes last and registers the listeners.
   */
  public void initialize() {
    showContent();
    setupHelpText();
    charCountLayout.setVisibility(View.GONE);
    OrderData pendingOrder = PendingOrderStore.getPendingOrder(getOrderType());
    loadOrderData(pendingOrder != null ? pendingOrder : new OrderData());
    handleArguments();
    setInputText(getOrder().getText());
    updateClearButton();
    wordCountText.setText(String.valueOf(getOrder().getText().length()));
    setupFileList();

  }
  /**
   * Without saved credentials the login screen opens, and the order is placed only on its
   * onSuccess. onLoggedIn does nothing.
   */
  public void submitOrder() {
    if (Credentials.loadCredentials() == null) {

      LoginActivity.start(getBaseActivity(), new LoginCallback() {

        @Override
        public void onLoggedIn() {

        }

        @Override
        public void onError(MtException exception) {
          ErrorHandler.showThrowable(exception);
        }

        @Override
        public void onSuccess(Void success) {
          placeOrder();
        }
      });
    } else {
      placeOrder();
    }
  }

  /**
   * Returns the single shared Order, which loadOrderData replaces and onDestroyView resets;
   * language callbacks check for null because of that reset.
   */
  public Order getOrder() {
    return Order.getInstance();
  }

  /**
   * Quote results arrive through this callback and are moved to the UI thread. timeRequired is
   * multiplied by 1000 and truncated for DateUtils.formatSpan, so 1.5 becomes 1500. Both a quote
   * and an error stop any animation on the two icons.
   */
  void fetchQuote() {
    getOrder().setQuoteChangeCallback(
        SafeCallback.wrap(this, new QuoteChangeCallback() {

          @Override
          public void onQuoteChanged(final double price, final long wordCount,
              final float timeRequired) {
            getBaseActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                updateWordCount(wordCount);
                showPriceText(price);
                timeText.setText( DateUtils.formatSpan(0.0, (long) (1000 * timeRequired), 0) );
                clearViewAnimation(wordsIcon);
                clearViewAnimation(priceIcon);
              }
            });
          }

          @Override
          public void onError(final MtException ex) {
            getBaseActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ErrorHandler.handleError(ex, null);
                clearViewAnimation(wordsIcon);
                clearViewAnimation(priceIcon);

              }
            });

          }

          @Override
          public void onCanPlaceOrder(final CanPlaceOrder canPlaceOrder) {
            getBaseActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                handleCanPlaceOrder(canPlaceOrder);
              }
            });
          }
        }));
  }
  /**
   * A login change re-fetches the user, so the translator or customer view is chosen again.
   */
  @Subscribe
  public void loginChanged(LoginEvent loginEvent) {

    fetchUser();

  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {

      // Resolves a path through MediaStore and falls back to the Uri's path. Any failure, or a
      // non-OK result, shows an error.
      case 322:
        if (resultCode == Activity.RESULT_OK) {
          try {
            // Get the Uri of the selected file
            Uri uri = data.getData();
            String realPath;
            try {
              realPath = getPathFromUri(uri);
            } catch (Exception e) {
              realPath = uri.getPath();
            }
            addFile(new File(realPath).getAbsolutePath());
          } catch (Exception e) {
            ErrorHandler.showThrowable(e);
          }
        } else {
          ErrorHandler.showMessage(
              AppProvider.getString2(R.string.order_fragment_get_file_failed));
        }
        break;
      // For the picker started by the file button, PickFile resolves the path, possibly asking for
      // permission. A cancelled pick does nothing.
      case 3000:
        if (resultCode == Activity.RESULT_OK) {
          Uri kitkatFileUri = data.getData();
          PickFile.getPathWithPermission(getBaseActivity(), kitkatFileUri, new TCallback<String>() {
            @Override
            public void onSuccess(String realPath) {
              addFile(realPath);
            }

            @Override
            public void onError(MtException exception) {
              ErrorHandler.showThrowable(exception);
            }


          });
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The host must be a MainActivity for the toolbar cast. A registration failure is swallowed, but
   * the flag is still set, so setupFileList will not try again.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_order_text, container, false);
    bindViews(rootView);
    fetchUser();
    MainActivity.setupToolbar((MainActivity) getBaseActivity(), null, toolbar, null );
    if (!busRegistered) {
      try {
        BusProvider.getInstance().register(this);
      } catch (RuntimeException e) {
      }
      busRegistered = true;
    }

    initialize();

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Registration lasts for the fragment's lifetime, not the view's, and busRegistered stays
    // true, so a recreated view does not register twice.
    BusProvider.getInstance().unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Discards the shared Order whenever the view goes, which is why language callbacks that
    // arrive later check getOrder() for null.
    Order.reset();
  }

  @Subscribe
  public void onOrderPlacedEvent(OrderPlacedEvent orderPlacedEvent) {

    // orderId is set only by placeOrder. While it is null the comparison is false, so events for
    // other orders leave the form alone.
    if(orderPlacedEvent.getOrderId().equals(orderId)){
      resetOrder();
    }

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }
}
