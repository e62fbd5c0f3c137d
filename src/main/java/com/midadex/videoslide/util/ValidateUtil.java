/*
 * Checks login input with two precompiled regexes. The email is trimmed before matching, while the
 * password is matched exactly as given.
 */
package com.midadex.videoslide.util;

import java.util.regex.Pattern;

public class ValidateUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** True when the password holds only letters and digits. */
    public static boolean isValidPasswordChars(String password) {
        return password != null && PASSWORD_CHARS.matcher(password).matches();
    }
}
