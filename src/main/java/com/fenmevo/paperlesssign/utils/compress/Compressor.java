/*
 * Lays out the app's storage tree under the external files directory and compresses images into
 * it. The constructor creates the base AZTData folder and its LoggerData folder. addOrderPath or
 * setOrderPath then creates one folder per order, with sign, photo, OCR and video subfolders and a
 * per-order log file; the matching getters return null until that has run. The web log and
 * exception files sit directly in the base folder, and every compressToFile overload hands the
 * size, format and quality settings to ImageUtil.compressImage.
 */
package com.fenmevo.paperlesssign.utils.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.fenmevo.paperlesssign.utils.AztUtils;

import java.io.File;
import java.io.IOException;

public class Compressor {
    private static final String EX_SUFFIX = ".log";
    private static final String LOG_SUFFIX = ".aztLog";
    private static final String PHOTO_PATH = "PhotoData";
    private static final String WEB_LOG_FILE = "AztWebLogs" + EX_SUFFIX;
    private static final String AZT_PATH = "AZTData";
    private static final String LOGGER_PATH = "LoggerData";
    private static final String SIGN_PATH = "SignData";
    private static final String OCR_PATH = "OcrData";
    private static final String VIDEO_PATH = "VideoData";
    private static final String EX_NAME = "AztEx";
    // max width and height values of the compressed image is taken as 612x816
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private int quality = 80;
    /**
     * Ends in a separator. Other paths are built from it at the moment they are computed, so
     * changing it later does not move paths already built.
     */
    private String destinationDirectoryPath;

    private String orderPath;
    private String signPath;
    private String photoPath;
    private String ocrPath;
    private String videoPath;
    private String loggerPath;
    private String loggerFile;

    public Compressor(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and this line then
        // throws. The results of mkdirs are not checked.
        destinationDirectoryPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + AZT_PATH + File.separator;
        if (!new File(destinationDirectoryPath).exists()) {
            new File(destinationDirectoryPath).mkdirs();
        }
        // The base already ends in a separator, so this string and the order path strings hold a
        // doubled one. java.io.File collapses it, but the getters return the raw strings.
        loggerPath = destinationDirectoryPath + File.separator + LOGGER_PATH + File.separator;
        if (!new File(loggerPath).exists()) {
            new File(loggerPath).mkdirs();
        }
    }

    /**
     * Creates any missing folder and leaves existing folders and their content alone, so repeating
     * a name does no harm. The parameter shadows the field: the log file is named from the raw
     * argument, so "A1" gives LoggerData/A1.aztLog, while the field holds the full folder path.
     */
    public Compressor addOrderPath(String orderPath) {
        this.orderPath = destinationDirectoryPath + File.separator + orderPath + File.separator;
        if (!new File(this.orderPath).exists()) {
            new File(this.orderPath).mkdirs();
        }
        signPath = this.orderPath + File.separator + SIGN_PATH + File.separator;
        if (!new File(signPath).exists()) {
            new File(signPath).mkdirs();
        }
        photoPath = this.orderPath + File.separator + PHOTO_PATH + File.separator;
        if (!new File(photoPath).exists()) {
            new File(photoPath).mkdirs();
        }
        ocrPath = this.orderPath + File.separator + OCR_PATH + File.separator;
        if (!new File(ocrPath).exists()) {
            new File(ocrPath).mkdirs();
        }
        videoPath = this.orderPath + File.separator + VIDEO_PATH + File.separator;
        if (!new File(videoPath).exists()) {
            new File(videoPath).mkdirs();
        }
        loggerPath = destinationDirectoryPath + File.separator + LOGGER_PATH + File.separator;
        if (!new File(loggerPath).exists()) {
            new File(loggerPath).mkdirs();
        }
        loggerFile = loggerPath + File.separator + orderPath + LOG_SUFFIX;
        // A failed createNewFile is only printed. loggerFile is set regardless, so it may name a
        // file that does not exist.
        if (!new File(loggerFile).exists()) {
            try {
                new File(loggerFile).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public Compressor setOrderPath(String orderPath) {
        addOrderPath(orderPath);
        return this;
    }

    /**
     * Removes the whole base tree with every order, log and exception file. The path fields keep
     * their strings, so folders must be recreated, for example through addOrderPath, before they
     * are used again.
     */
    public void deleteAllFile() {
        AztUtils.deleteDirWithFile(new File(destinationDirectoryPath));
    }

    public void deleteAllFileQuick() {
        AztUtils.deleteDirWithFileQuick(new File(destinationDirectoryPath));
    }

    /**
     * Matches exactly and case-sensitively against the names of the base folder's direct children.
     * It finds folders made by addOrderPath but also any file there, and a missing or empty folder
     * gives false.
     */
    public boolean existOrder(String order) {
        if (new File(destinationDirectoryPath).exists()) {
            File[] fileList = new File(destinationDirectoryPath).listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File item : fileList) {
                    if (item.getName().equals(order)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getOrderPath() {
        return orderPath;
    }

    public String getSignPath() {
        return signPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getOcrPath() {
        return ocrPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getLoggerFile() {
        return loggerFile;
    }

    public void deleteWebLogFile() {
        try {
            // File.delete signals failure by returning false, which is ignored here. The catch
            // only sees runtime exceptions such as SecurityException.
            new File(destinationDirectoryPath + File.separator + WEB_LOG_FILE).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getWebLogFile() {
        File webLogFile = new File(destinationDirectoryPath + File.separator + WEB_LOG_FILE);
        // Unlike getExceptionFile, this does not recreate the folder. After deleteAllFile the
        // IOException is only printed, and a File that does not exist is returned.
        if (!webLogFile.exists()) {
            try {
                webLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return webLogFile;
    }


    public File getExceptionFile() {
        File exceptionFile = new File(destinationDirectoryPath + File.separator + EX_NAME + EX_SUFFIX);
        if (!exceptionFile.exists()) {
            new File(destinationDirectoryPath).mkdirs();
            try {
                exceptionFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return exceptionFile;
    }

    public boolean existExceptionFile() {
        return new File(destinationDirectoryPath + File.separator + EX_NAME + EX_SUFFIX).exists();
    }

    public Compressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public Compressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Compressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }


    public Compressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * Only stores the value. No folder is created, and existing order, sign, photo, OCR and video
     * paths are not recomputed.
     */
    public Compressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        return compressToFile(imageFile, imageFile.getName());
    }


    public File compressToFile(byte[] imageByte, String path, String compressedFileName) throws IOException {
        // The temp name is appended without a separator, so path must end with one, as the getter
        // paths do: ".../PhotoData/" gives ".../PhotoData/temp.jpg". compressedFileName, by
        // contrast, is joined with a separator.
        String tempFile = path + "temp.jpg";
        AztImageUtils.saveTempImage(BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length), tempFile);
        return ImageUtil.compressImage(new File(tempFile), maxWidth, maxHeight, compressFormat, quality,
                path + File.separator + compressedFileName);
    }

    public File compressToFile(String oldFile, String compressedFileName) throws IOException {
        return ImageUtil.compressImage(new File(oldFile), maxWidth, maxHeight, compressFormat, quality,
                destinationDirectoryPath + File.separator + compressedFileName);
    }

    public File compressToFile(File imageFile, String compressedFileName) throws IOException {
        return ImageUtil.compressImage(imageFile, maxWidth, maxHeight, compressFormat, quality,
                destinationDirectoryPath + File.separator + compressedFileName);
    }
}
