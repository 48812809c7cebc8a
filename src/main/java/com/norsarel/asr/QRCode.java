package com.norsarel.asr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.imageio.ImageIO;

/** QRCode generator */
public class QRCode {

    /**
     * Legend layout defaults; -1 passed to setParameters keeps the current value.
     */
    private int boldSize = 15;
    private int normalSize = 12;
    private int spaceBetweenLines = 18;
    private int startingHeight = 60;  
    /**
     * -1 means the legend starts right after the QR code, at the original image width.
     */
    private int startingWidth = -1;  
    private float widthMultiplier = 2f;

    /**
     * setParameters QRCodeParameters regarding the QR legend format
     * 
     * @param boldSize - Bold format font size used in the QR legend
     * @param normalSize - Normal format font size used in the QR legend
     * @param spaceBetweenLines - Space between messages of the QR legend
     * @param startingHeight - Height where the legend will start
     * @param startingWidth Width where the legend will start
     * @param widthMultiplier Width Multiplier to be applied to the QR legend Image
     */
    public void setParameters(final int boldSize, final int normalSize, final int spaceBetweenLines,
            final int startingHeight, final int startingWidth, final float widthMultiplier) {
        // -1 is the "leave unchanged" marker for every parameter, so -1 itself can never be set.
        if (boldSize != -1) {
            this.boldSize = boldSize;
        }
        if (normalSize != -1) {
            this.normalSize = normalSize;
        }
        if (spaceBetweenLines != -1) {
            this.spaceBetweenLines = spaceBetweenLines;
        }
        if (startingHeight != -1) {
            this.startingHeight = startingHeight;
        }
        if (startingWidth != -1) {
            this.startingWidth = startingWidth;
        }
        if (widthMultiplier != -1) {
            this.widthMultiplier = widthMultiplier;
        }
    }

    /**
     * setParameters QRCodeParameters regarding the QR legend format
     * 
     * @param param - All the values are separated by comma, they must be in the following order.
     *        - Bold format font size used in the QR legend
     *        - Normal format font size used in the QR legend
     *        - Space between messages of the QR legend
     *        - Height where the legend will start
     *        - Width where the legend will start
     *        - Width Multiplier to be applied to the QR legend Image
     */
    public void setParameters(final String param) {
        // Expects exactly six comma-separated values, e.g. "15,12,18,60,-1,2.0"; any other count
        // is ignored silently, and a non-numeric entry throws NumberFormatException.
        String[] paramList = param.split(",");
        if (paramList.length != 6) {
            // Error
            return;
        }

        setParameters(Integer.parseInt(paramList[0]), Integer.parseInt(paramList[1]), 
                Integer.parseInt(paramList[2]), Integer.parseInt(paramList[3]), 
                Integer.parseInt(paramList[4]),  Float.parseFloat(paramList[5]));
    }

    /**
     * createQRImage creates a QR image with tags in the binary String.
     * 
     * @param qrFile Object File where it will be written the QR Image.
     * @param qrCodeText Text for QRCode.
     * @param size  Size in pixel.
     * @param fileType Image file type <b>("png")</b>.
     * 
     * @throws WriterException is an exception during the generation of the QR code 
     * @throws IOException is an exception during the reading of the <code>qrFile</code>
     */
    public void createQRImage(final File qrFile, final String qrCodeText, final int size, final String fileType)
            throws WriterException, IOException {
        //Delete the file
        if (qrFile.exists()) {
            qrFile.delete();
        }

        //Set up the QR Code
        Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap = new Hashtable<EncodeHintType, ErrorCorrectionLevel>();
        // Level L gives the lowest error correction and so the least dense code for a given text.
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // The writer may return a matrix larger than size when the text needs more modules, so the
        // image is sized from the matrix, not from size.
        BitMatrix byteMatrix = qrCodeWriter.encode(qrCodeText, BarcodeFormat.QR_CODE, size, size, hintMap);

        //Make the BufferedImage that are to hold the QRCode
        int matrixWidth = byteMatrix.getWidth();
        BufferedImage image = new BufferedImage(matrixWidth , matrixWidth, BufferedImage.TYPE_INT_RGB);
        image.createGraphics();

        Graphics2D graphics = (Graphics2D) image.getGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, matrixWidth, matrixWidth);
        
        //Paint and save the image using the ByteMatrix
        graphics.setColor(Color.BLACK);
        // BitMatrix.get takes (x, y), matching fillRect's column and row order.
        for (int i = 0; i < matrixWidth; i++) {
            for (int j = 0; j < matrixWidth; j++) {
                if (byteMatrix.get(i, j)) {
                    graphics.fillRect(i, j, 1, 1);
                }
            }
        }

        ImageIO.write(image, fileType, qrFile);
    }

    /**
     * Escape sequences that switch legend segments between bold and normal font; they are stripped
     * before drawing.
     */
    private static String ESC = (char) 27 + "";
    private static String NORMAL = ESC + "|N";
    private static String BOLD = ESC + "|bC";

    /**
     * createQRImageWithText creates a QR image with tags in the binary String.
     * 
     * @param qrFile Object File where it will be written the QR Image.
     * @param qrCodeText Text for QRCode.
     * @param size Size in pixel.
     * @param fileType Image file type <b>("png")</b>.
     * @param text Legend Text.
     * 
     * @throws WriterException is an exception during the generation of the QR code 
     * @throws IOException is an exception during the reading of the <code>qrFile</code>
     */
    public void createQRImageWithText(final File qrFile, final String qrCodeText, final int size, 
            final String fileType, final String text) throws WriterException, IOException {
        createQRImage(qrFile, qrCodeText, size, fileType);

        // The QR image is reread from disk, so the legend path depends on fileType being a format
        // ImageIO can read back.
        BufferedImage image = ImageIO.read(qrFile);

        // The canvas is widened to leave room for the legend to the right, e.g. a 200-pixel code
        // with multiplier 2 gives a 400-pixel-wide image of the same height.
        int wFinal = Math.round(image.getWidth() * widthMultiplier);
        BufferedImage newImage = new BufferedImage(wFinal, image.getHeight(), image.getType());

        Graphics g = newImage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, wFinal, image.getHeight());
        g.drawImage(image, 0, 0, null);
        g.setColor(Color.BLACK);

        int height = startingHeight;
        // Each ';'-separated line is drawn spaceBetweenLines below the previous one; blank lines
        // take no vertical space.
        for (String line: text.split(";")) {
            if (!line.trim().isEmpty()) {
                List<String> printList = getLineStringMap(line);

                int width = startingWidth;
                if (startingWidth == -1) {
                    width = image.getWidth();
                }
                for (String t: printList) {
                    //Cambio de tipografia y tamaño en el texto segun corresponda
                    if (t.startsWith(BOLD)) {
                        g.setFont(new Font("default",  Font.BOLD, boldSize));
                    } else {
                        g.setFont(new Font("default",  Font.PLAIN, normalSize));
                    }
                    //Escritura del texto
                    String tt = t.replace(BOLD, "").replace(NORMAL, "");
                    g.drawString(tt, width, height); //(texto, horizontal, vertical)
                    // Segments on one line are placed end to end by measured width; a single
                    // segment is always drawn at the starting x.
                    if (printList.size() > 1) {
                        FontMetrics metrics = g.getFontMetrics(g.getFont());
                        width += metrics.stringWidth(tt);
                    }
                }

                height += spaceBetweenLines;
            }
        }

        // Always written as PNG, whatever fileType was used for the QR code.
        ImageIO.write(newImage, "png", qrFile);

        g.dispose();
    }

    /**
     * Retorna la lista de strings separados segun las posiciones de los
     * substring BOLD y NORMAL dentro del string t
     */
    private static List<String> getLineStringMap(final String t) {
        int pos = 0;
        List<String> printList = new ArrayList<String>();
        // Splits the line into segments that each begin with a BOLD or NORMAL marker; text before
        // the first marker is skipped.
        while (pos < t.length()) {
            int startBold = t.indexOf(BOLD, pos);
            int startNormal = t.indexOf(NORMAL, pos);
            if ((startNormal != -1) || (startBold != -1)) {
                if (startBold == -1) {
                    startBold = t.length();
                }
                if (startNormal == -1) {
                    startNormal = t.length();
                }
                if (startBold < startNormal) {
                    String newText = t.substring(startBold, startNormal);
                    // Segments holding only a marker, with no text, are dropped.
                    if (newText.length() > BOLD.length()) {
                        printList.add(newText);
                    }
                    pos = startNormal;
                } else {
                    String newText = t.substring(startNormal, startBold);
                    if (newText.length() > NORMAL.length()) {
                        printList.add(newText);
                    }
                    pos = startBold;
                }
            } else {
                // A line without any marker yields one segment with the whole remaining text.
                printList.add(t.substring(pos));
                break;
            }
        }
        return printList;
    }    
}
