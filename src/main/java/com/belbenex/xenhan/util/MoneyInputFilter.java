/*
 * Restricts a field to a positive amount made of digits and spaces, below 10^maxLength. It does
 * this by rebuilding the text the edit would produce and rejecting the edit whole.
 */
package com.belbenex.xenhan.util;

import android.text.InputFilter;
import android.text.Spanned;

public class MoneyInputFilter implements InputFilter {
    int mMaxLength;

    public MoneyInputFilter(int maxLength) {
        mMaxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        String str = source.toString().substring(start, end);
        StringBuilder str1 = new StringBuilder(dest.toString());
        if (dstart == str1.length()) {
            str1.append(str);
        } else {
            str1.replace(dstart, dend, str);
        }

        // Returning "" replaces the incoming text with nothing, rejecting it, and null keeps it as
        // typed; a deletion has an empty source, so it always goes through.
        String changedStr = str1.toString();
        if (changedStr.startsWith("0") || changedStr.startsWith(" ")){
            return "";
        }
        if (!changedStr.matches("[0-9 ]+")) {
            return "";
        } else if (changedStr.length() != 0) {
            String bStr = validText(changedStr);
            if (bStr == null) {
                return "";
            }
        }

        return null;
    }

    private String validText(String str) {
        try {
            String numStr = str.trim().replace(" ", "");
            double m = Double.parseDouble(numStr);
            // With maxLength 3, "999" passes, but "1 000" parses as 1000, which is not below 1000,
            // so it is rejected.
            if (m > 0 && m < Math.pow(10, mMaxLength)) {
                return Utils.beautyMoneyFormat(m);
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
