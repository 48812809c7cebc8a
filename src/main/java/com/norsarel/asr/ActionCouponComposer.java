/*
 * Collects coupon tokens that CouponParser can render and turns them into printed coupon images.
 * onEvent registers the class as a token listener at INIT_POS, and onTokenEvent then queues each
 * parsable token with its promotion's priority. With delayed coupons, END_TRANSACTION saves the
 * queued promotions through ActionCoupon. COMMITED_TRANSACTION renders each token to a bmp file
 * and adds it as a temporary validation, and FINALIZED_TRANSACTION deletes the rendered files and
 * empties the queue. onTokenEvent and the commit and finalize paths synchronize on tokens.
 */
package com.norsarel.asr;

import com.norsarel.coupon.parser.CouponParser;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.IOException;
import java.util.PriorityQueue;

import org.xml.sax.Attributes;

/**
 * This action composes coupons locally from parsable tokens and prints them
 * as temporary validations.
 */
public class ActionCouponComposer extends ActionStub implements ITokenListener, IEventListener {
	
    private static final String PREFIX_CPN = "cpn_";

    private static final String EXTENSION_BMP = ".bmp";

    private static final String DIR_BMP = "bmp";

    /**
     * Orders by higher priority first, then lower promotion code, then token text.
     */
    private static class PriorityToken implements Comparable<PriorityToken> {
        private final Long promotionCode;
        private final Integer priority;
        private final String token;

        PriorityToken(long promotionCode, int priority, String token) {
            this.promotionCode = promotionCode;
            this.priority = priority;
            this.token = token;
        }

        @Override
        public int compareTo(PriorityToken o) {
            if (priority.compareTo(o.priority) != 0) {
                return (-priority.compareTo(o.priority));
            } else {
                if (promotionCode.compareTo(o.promotionCode) != 0) {
                    return promotionCode.compareTo(o.promotionCode);
                } else {
                    return token.compareTo(o.token);
                }
            }
        }

        @Override
        public String toString() {
            return "(" + promotionCode + "," + priority + "," + token + ")";
        }
    }

    private PriorityQueue<PriorityToken> tokens = new PriorityQueue<PriorityToken>();

    /**
     * Static, so every instance shares it; the default leaves the count unlimited.
     */
    public static int configMaxCupones = Integer.MAX_VALUE;

    /**
     * Tokens at or above this priority are never skipped by the count limit; with the default 0,
     * only negative priorities can be skipped.
     */
    public static int configPrioridadMandatoria = 0;

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
        if (event.equals(ActionEvent.END_TRANSACTION) && coupon != null && coupon.isDelayCoupons()) {
            int printedTokens = 0;
            for (PriorityToken pToken : tokens) {
                // A token is skipped only when it is below the mandatory priority and the count
                // has reached the maximum. Example: with max 1 and mandatory 5, once one token has
                // been counted, a priority 2 token is skipped but a priority 6 token is still
                // saved.
                if (pToken.priority < configPrioridadMandatoria && printedTokens >= configMaxCupones) {
                    Log.group(getClass()).info(
                            "Se omite impresion de cupon por reglas de prioridad: " + pToken.priority + "<"
                                    + configPrioridadMandatoria + " && " + printedTokens + ">=" + configMaxCupones);
                    continue;
                }
                coupon.saveCoupon(pToken.promotionCode);
                printedTokens++;
            }
        }
        if (event.equals(ActionEvent.INIT_POS)) {
            runtime.dp.addTokenListener(this);
        }
        if (event.equals(ActionEvent.FINALIZED_TRANSACTION)) {
            cleanPrintedCoupons();
            // A transaction that ends without a commit (cancelled, suspended) drops its coupons.
            synchronized (tokens) {
                tokens.clear();
            }
        }
        if (event.equals(ActionEvent.COMMITED_TRANSACTION)) {
            synchronized (tokens) {
                int printedTokens = 0;
                for (PriorityToken pToken : tokens) {
                    // With delayed coupons, no count limit applies here; a token is rendered only
                    // when ActionCoupon.printCoupon returns true for its promotion.
                    if (coupon != null && coupon.isDelayCoupons()) {
                        if (coupon.printCoupon(pToken.promotionCode)) {
                            printComposedCoupon(runtime, pToken);
                        }
                    } else {
                        if (pToken.priority < configPrioridadMandatoria && printedTokens >= configMaxCupones) {
                            Log.group(getClass()).info(
                                    "Se omite impresion de cupon por reglas de prioridad: " + pToken.priority + "<"
                                            + configPrioridadMandatoria + " && " + printedTokens + ">="
                                            + configMaxCupones);
                            continue;
                        }
                        printComposedCoupon(runtime, pToken);
                        printedTokens++;
                    }
                }
                tokens.clear();
            }
        }
        return EventResponse.ok();
    }

    /**
     * Deletes every cpn_*.bmp file in the bmp directory under the working directory, including
     * files from earlier transactions; a failed delete is ignored.
     */
    private void cleanPrintedCoupons() {
        Log.group(getClass()).info("Cleaning coupons");
        File dir = new File(DIR_BMP);
        if (dir.exists()) {
            File[] listFiles = dir.listFiles();
            if (listFiles != null) {
                for (File f : listFiles) {
                    if (f.getName().startsWith(PREFIX_CPN) && f.getName().endsWith(EXTENSION_BMP)) {
                        Log.group(getClass()).info("Deleting coupon: " + f.getPath());
                        f.delete();
                    }
                }
            }
        }
    }

    private void printComposedCoupon(RunTime runtime, PriorityToken pToken) {
        String token = pToken.token;
        CouponParser couponParser = new CouponParser();
        if (couponParser.parse(token)) {
            try {
                // createTempFile reserves a unique cpn_ .bmp name and throws IOException if it
                // cannot. That name is then passed to the parser's saveCoupon.
                File tempCpn = File.createTempFile(PREFIX_CPN, EXTENSION_BMP, new File(DIR_BMP));
                String path = tempCpn.getPath();
                String name = tempCpn.getName();
                Log.group(getClass()).info("Saving coupon: " + path);
                couponParser.saveCoupon(name, DIR_BMP);

                // One above the highest code that ValidationMgr reports, so no existing validation
                // code is reused.
                int code = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
                Validation validation = new Validation(code, 10, 2, 3);

                validation.setReprintAvailable(false);
                ValidationLine line = new ValidationLine(validation);
                line.addValidationPrintElement(new ValidationPrintTextElement("@" + path));
                validation.addValidationElement(line);
                runtime.validationMgr.addTemporaryValidation(validation, Item.create(), pToken.priority);
            } catch (IOException e) {
                Log.group(getClass()).error("Error saving coupon: " + e.getMessage());
            }
        }

    }

    /**
     * The queue keeps duplicates, so the same token repeated for a promotion is queued, and later
     * printed, once per event.
     */
    public ITokenListener.Token onTokenEvent(String token, long promotionCode) {
        Log.group(getClass()).info("TokenEvent: " + token);
        synchronized (tokens) {
            CouponParser couponParser = new CouponParser();
            if (couponParser.canParse(token)) {
                tokens.add(new PriorityToken(promotionCode, getPriority(promotionCode), token));
                return ITokenListener.TOKEN_CANCEL;
            }
        }
        return ITokenListener.TOKEN_NOT_INTERESTED;
    }

    private int getPriority(long promotionCode) {
        // Only the first reward listed for the promotion supplies the priority.
        return DPMgr.getInstance().getRewardsByPromotionCode(promotionCode).get(0).processingPriority;
    }

    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equalsIgnoreCase("MaxCupones")) {
            configMaxCupones = Integer.parseInt(elementValue);
        } else if (name.equalsIgnoreCase("PrioridadMandatoria")) {
            configPrioridadMandatoria = Integer.parseInt(elementValue);
        }

    }

}
