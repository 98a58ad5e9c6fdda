package garvevex.common;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Money with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String formatPrice(double price) {
        return "$" + formatAmount(price);
    }

    /**
     * Rounded to whole cents.
     */
    public static double roundPrice(double price) {
        return Math.round(price * 100) / 100.0;
    }

    /**
     * A plain decimal number such as "50" or "12.5".
     */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?|\\.\\d+");
    }

    /**
     * A form check: null when the text passes, otherwise the message to show.
     */
    public interface Check {
        String check(String text);
    }

    public static final Check notEmptyCheck = new Check() {
        @Override
        public String check(String text) {
            return text.trim().length() == 0 ? AppProvider.getString2(R.string.check_not_empty) : null;
        }
    };

    /**
     * Empty text passes this check and the next two: notEmptyCheck reports it.
     */
    public static final Check emailCheck = new Check() {
        @Override
        public String check(String text) {
            return text.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()
                    ? AppProvider.getString2(R.string.check_email) : null;
        }
    };

    public static final Check phoneCheck = new Check() {
        @Override
        public String check(String text) {
            return text.length() > 0 && !Patterns.PHONE.matcher(text.trim()).matches()
                    ? AppProvider.getString2(R.string.check_phone) : null;
        }
    };

    public static class LengthCheck implements Check {
        final int min;

        public LengthCheck(int min) {
            this.min = min;
        }

        @Override
        public String check(String text) {
            return text.length() > 0 && text.length() < min
                    ? AppProvider.formatString(R.string.check_length, min) : null;
        }
    }

    /**
     * Runs a check on a field. A failure shows its message in errorView and keeps errorView in the
     * field's tag, so that the next edit of the field can hide it.
     */
    public static class CheckHolder {
        final EditText input;
        final Check check;
        final TextView errorView;

        public CheckHolder(EditText input, Check check, TextView errorView) {
            this.input = input;
            this.check = check;
            this.errorView = errorView;
        }

        public String check() {
            String message = check.check(input.getText().toString());
            if (message != null) {
                errorView.setText(message);
                errorView.setVisibility(View.VISIBLE);
                input.setTag(errorView);
            }
            return message;
        }
    }
}
