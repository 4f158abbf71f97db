/*
 * Masks a string char by char, using the start and end counts of a DataType; the four-argument
 * form first asks the Scenario whether the unmasked text may be returned.
 */
package com.alibaba.security.mask;

import com.alibaba.security.mask.exception.CompleteTextNotAllowedException;

/**
 * Masks personal data with '*'.
 */
public class DataMaskingTool {

    /**
     * Keeps the chars that the data type keeps and masks the others; a text too short to keep
     * anything is masked whole.
     */
    public String mask(DataType dataType, Scenario scenario, String text) {
        if (text == null) {
            return null;
        }
        final int at = text.indexOf('@');
        final int keepEnd = dataType == DataType.EMAIL && at >= 0 ? text.length() - at : dataType.keepEnd;
        // Once the kept counts reach the length, everything is masked: MOBILE on "1234567" (3 + 4
        // = 7) gives "*******".
        final boolean keepNothing = dataType.keepStart + keepEnd >= text.length();
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final boolean kept = i < dataType.keepStart || i >= text.length() - keepEnd;
            out.append(kept && !keepNothing ? text.charAt(i) : '*');
        }
        return out.toString();
    }

    /**
     * With showComplete, the text itself where the scenario allows it.
     */
    public String mask(DataType dataType, Scenario scenario, String text, boolean showComplete)
            throws CompleteTextNotAllowedException {
        if (!showComplete) {
            return mask(dataType, scenario, text);
        }
        if (!scenario.completeTextAllowed) {
            // The exception is checked, so callers of this overload must handle a scenario such as
            // LOG.
            throw new CompleteTextNotAllowedException("The complete text is not allowed in scenario " + scenario);
        }
        return text;
    }
}
