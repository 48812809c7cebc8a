/*
 * Shows a QR code on screen and waits for a key, redrawing it with a re-scan legend when needed.
 * showQRCode drives the flow: it puts a progress message on display DSP_DISPLAY_1, then calls
 * GenerateImage. GenerateImage encodes the code at full screen size, adds any legend, inverts the
 * colours and writes the file. The panel then shows that file and returns a key code. All settings
 * come from system properties, read once in the static block and shared by every call.
 */
package com.norsarel.asr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jutils.Log;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Level;

/** Class to display the QR Code Image */
public class QrCodeUtil {
    /* ATTRIBUTES */
    private static final String IMAGE_PATH = "gif" + File.separator;
    /**
     * Path, name and extension must match what showQRCode passes to clearImageLink ("gif" plus the
     * file name); with the defaults the file is gif/PRESTO_QRCODE.JPG.
     */
    private static final String IMAGE_EXTENSION = "JPG";
    private static final String IMAGE_EXTENSION_SEP = ".";

    private static String prestoPagoMovilQRCodeFileName;
    private static String prestoPagoMovilQRCodeScanMsg;
    private static String prestoPagoMovilQRCodeReScanMsg;
    private static int prestoPagoMovilQRCodeScanTimeout;
    private static int prestoPagoMovilQRCodeReScanTimeout;
    private static int prestoPagoMovilQRCodeExitKey;
    private static int prestoPagoMovilQRCodeContinueKey;

    static {
        prestoPagoMovilQRCodeFileName = System.getProperty("asr.PrestoPagoMovilQRCodeFileName", "PRESTO_QRCODE");
        prestoPagoMovilQRCodeScanMsg = System.getProperty("asr.PrestoPagoMovilQRCodeScanMsg", "ESCANEE EL QRCODE");
        prestoPagoMovilQRCodeReScanMsg = System.getProperty("asr.PrestoPagoMovilQRCodeReScanMsg", 
                "PRESIONE F1 PARA CONTINUAR O ESC PARA SALIR");
        // The property value is multiplied by 1000, so the default "5000" becomes 5000000 and the
        // re-scan default "20000" becomes 20000000; a non-numeric property makes parseInt throw
        // during class initialisation.
        prestoPagoMovilQRCodeScanTimeout = Integer.parseInt(
                System.getProperty("asr.PrestoPagoMovilQRCodeScanTimeout", "5000")) * 1000;
        prestoPagoMovilQRCodeReScanTimeout = Integer.parseInt(
                System.getProperty("asr.PrestoPagoMovilQRCodeReScanTimeout", "20000")) * 1000;
        prestoPagoMovilQRCodeExitKey = Integer.parseInt(
                System.getProperty("asr.PrestoPagoMovilQRCodeExitKey", "11"));
        prestoPagoMovilQRCodeContinueKey = Integer.parseInt(
                System.getProperty("asr.PrestoPagoMovilQRCodeContinueKey", "193"));
    }

    /** @return true if the session must be finish */
    public static boolean showQRCode(final String qrCode) {
        // Null or blank input skips everything and returns false, so only the exit key can make
        // this return true.
        boolean retVal = false;
        if ((qrCode != null) && (qrCode.trim().length() > 0)) {
            String imageMsg = null;
            // The first pass has no legend and uses the scan timeout; re-scan mode swaps in the
            // re-scan message and timeout, so the next pass regenerates the image with that
            // message stamped on it.
            int linkTimeout = prestoPagoMovilQRCodeScanTimeout;
            boolean showImage = true;
            while (showImage) {
                showWarningMessage("GENERANDO QR");

                boolean imageGenerated = GenerateImage(qrCode, prestoPagoMovilQRCodeFileName, imageMsg);
                clearWarningMessage();

                if (imageGenerated) {
                    int key = RunTime.get().panel.clearImageLink(
                            "gif", prestoPagoMovilQRCodeFileName, prestoPagoMovilQRCodeScanMsg,
                            0L, true, linkTimeout);

                    // A negative key on the first pass turns on re-scan mode and loops; a second
                    // negative key stops with false. Any key other than exit or continue keeps
                    // looping in re-scan mode.
                    if (key < 0) {
                        if (imageMsg == null) {
                            imageMsg = prestoPagoMovilQRCodeReScanMsg;
                            linkTimeout = prestoPagoMovilQRCodeReScanTimeout;
                        } else {
                            showImage = false;
                        }
                    } else if (key == prestoPagoMovilQRCodeExitKey) {
                        retVal = true;
                        showImage = false;
                    } else if (key == prestoPagoMovilQRCodeContinueKey) {
                        showImage = false;
                    } else {
                        imageMsg = prestoPagoMovilQRCodeReScanMsg;
                        linkTimeout = prestoPagoMovilQRCodeReScanTimeout;
                    }
                } else {
                    // A generation failure shows an error and ends the loop with false.
                    Action.gui.clearLink("Error generando el QRCode.", 1);
                    showImage = false;
                }
            }
        }

        return retVal;
    }

    /**
     * Renders set modules white on black, draws the legend, then inverts, so the stored image has
     * black modules on white. The previous file is deleted before writing, so a failure after that
     * leaves no image behind; any exception is logged and returned as false.
     */
    private static boolean GenerateImage(final String qrCode, final String fileName, final String legend) {
        boolean retVal = false;

        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension dim = toolkit.getScreenSize();
            int anchoPantallaPOS = dim.width;
            int altoPantallaPOS = dim.height;

            String imageFileName = IMAGE_PATH + fileName + IMAGE_EXTENSION_SEP + IMAGE_EXTENSION;
            Writer writer = new QRCodeWriter();
            BitMatrix bm = writer.encode(qrCode, BarcodeFormat.QR_CODE, anchoPantallaPOS, altoPantallaPOS);
            BufferedImage image = new BufferedImage(anchoPantallaPOS, altoPantallaPOS, BufferedImage.TYPE_INT_RGB);

            for (int x = 0; x < anchoPantallaPOS; x++) {
                for (int y = 0; y < altoPantallaPOS; y++) {
                    int grayValue = (bm.get(x, y) ? 1 : 0) & 0xff;
                    image.setRGB(x, y, (grayValue == 0 ? 0 : 0xFFFFFF));
                }
            }

            try {
                new File(imageFileName).delete();
            } catch (Exception ex) {
                Log.stackTrace(Level.ERROR, QrCodeUtil.class, "Error Deleting File: " + imageFileName, ex);
            }

            image = addLegend(image, legend);
            // The legend is drawn before inversion, so its pixels are inverted together with the
            // code.
            image = invertirColores(image, anchoPantallaPOS, altoPantallaPOS);

            FileOutputStream imageFile = new FileOutputStream(imageFileName);
            ImageIO.setUseCache(false);
            ImageIO.write(image, IMAGE_EXTENSION, imageFile);
            imageFile.flush();
            imageFile.close();

            retVal = true;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, QrCodeUtil.class, "Error Generating Image.", e);
            retVal = false;
        }

        return retVal;
    }

    /**
     * A null or blank legend returns the same image. Otherwise the image is copied and the trimmed
     * legend is drawn in 20-point bold, centred, with its baseline one font height from the top.
     * On an 800-pixel image a 300-pixel legend starts at x = (800 - 300) / 2 = 250.
     */
    private static BufferedImage addLegend(final BufferedImage old, final String legend) {
        if ((legend == null) || (legend.trim().length() <= 0)) {
            return old;
        }

        int w = old.getWidth();
        int h = old.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = img.createGraphics();
        g2d.drawImage(old, 0, 0, null);
        g2d.setFont(new Font(Font.decode(null).getName(), Font.BOLD, 20));
        String s = legend.trim();
        FontMetrics fm = g2d.getFontMetrics();
        int x = (img.getWidth() - fm.stringWidth(s)) / 2;
        int y = fm.getHeight();
        g2d.drawString(s, x, y);
        g2d.dispose();

        return img;
    }

    /**
     * Works in place and returns the same object: only pixels that are exactly opaque black
     * (0xFF000000 as getRGB reports it) become white, and every other pixel, whatever its colour,
     * becomes black.
     */
    private static BufferedImage invertirColores(final BufferedImage imagen, final int anchoPantallaPOS, 
            final int altoPantallaPOS) {
        for (int x = 0; x < anchoPantallaPOS; x++) {
            for (int y = 0; y < altoPantallaPOS; y++) {
                int rgb = imagen.getRGB(x, y);
                if (rgb == 0xFF000000) {
                    imagen.setRGB(x, y, 0xFFFFFFFF);
                } else {
                    imagen.setRGB(x, y, 0xFF000000);
                }
            }
        }

        return imagen;
    }

    /**
     * Displays a warning message in the PoleDsplay.
     * 
     * Shows this message until next method operation.
     * 
     * @param text the message to display
     */
    public static void showWarningMessage(final String text) {
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
        new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 100).refresh();
    }

    /** Remove the warning message in PoleDsplay */
    public static void clearWarningMessage() {
        // Clearing writes a single space rather than an empty string, followed by the same
        // refresh.
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, " ");
        new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 100).refresh();
    }
}
