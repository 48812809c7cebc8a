/*
 * Checks a RUT string whose last two characters are a check value, using a mod-11 sum over the
 * remaining digits. validate stores its outcome in a field that getErrorMessage reads afterwards.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;
import java.util.Map;

public class RUTValidation implements IValidationRoutine {

    public static final String INVALID_RUT_ERROR = "RUT ERRONEO";
    private boolean result;

    public long getTenderAmount() {
        return 0L;
    }

    public boolean validate(final List dataEntries, final String value) {
        result = false;

        try {
            int digitsDV = 2;

            // Shorter values are rejected so the body keeps at least one digit; a null value
            // throws, is logged and yields false.
            if (value.length() < 3) {
                // Error, el largo del rut tiene que ser al menos 3
                return false;
            }

            String rut = value.substring(0, value.length() - digitsDV);
            String dv = value.substring(value.length() - digitsDV);

            if ((rut == null) || (dv == null)) {
                return false;
            }

            int suma = 0;
            int mul = 2;
            // Weights 2 to 7 cycle from the rightmost digit. For body "123": 3*2 + 2*3 + 1*4 = 16,
            // 16 % 11 = 5, expected check "0" + (11 - 5) = "06", so "12306" validates.
            for (int i = rut.length() - 1; i >= 0; i--) {
                suma = suma + ((rut.charAt(i) - '0') * mul);
                if (mul == 7) {
                    mul = 2;
                } else {
                    mul++;
                }
            }
            int res = suma % 11;

            String dvr;
            if (res == 1) {
                dvr = "10";
            } else if (res == 0) {
                dvr = "00";
            } else {
                int dvi = 11 - res;
                dvr = "0" + dvi;
            }

            if (dvr.equals(dv)) {
                result = true;
            }
        } catch (Exception e) {
            Log.group(getClass()).error(e);
        }

        return result;
    }

    public String getErrorMessage() {
        if (!result) {
            return INVALID_RUT_ERROR;
        } else {
            return "";
        }
    }

    public void create(final Map options) {
        // nothing to do here
    }
}
