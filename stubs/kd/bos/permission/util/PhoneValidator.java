/*
 * Host stand-in for kd.bos.permission.util.PhoneValidator: check throws KDBizException unless the
 * value is a phone number (digits, with an optional + country code and - separators).
 */
package kd.bos.permission.util;

import kd.bos.exception.KDBizException;

public class PhoneValidator {

    private final String phone;
    private final boolean required;

    public PhoneValidator(String phone, boolean required) {
        this.phone = phone;
        this.required = required;
    }

    public void check() {
        if (phone == null || phone.isEmpty()) {
            if (required) {
                throw new KDBizException("phone required");
            }
            return;
        }
        if (!phone.matches("^(\\+\\d{1,3}-?)?\\d[\\d-]{5,18}\\d$")) {
            throw new KDBizException("not a phone number: " + phone);
        }
    }
}
