/*
 * Carries OCR settings between the page and the native crop screen, and carries the result back.
 * The bean holds one frame description and a list of boxes; each box also has slots for its saved
 * crop path and its recognised text. Both classes are Serializable, so the whole object can travel
 * as an Intent extra, as SelectionCreator.toOcr does under CameraOcrActivity.OCR_CONFIG. For that
 * to work, the list put in boxes must itself be serializable.
 */
package com.fenmevo.paperlesssign.bean;

import java.io.Serializable;
import java.util.List;

/**
 * OCR capture settings from the page and the result sent back: the frame (direction "v" or "h",
 * sideScale width/height), the boxes to crop as fractions of the frame, and the saved paths.
 */
public class OcrDecoderBean implements Serializable {
    private String direction;//方向 v 竖 h 横
    /**
     * Frame width divided by height: for example, 1.5 means a frame 300 wide is 200 high.
     */
    private double sideScale;//框宽高比
    private String photoBase;//原图地址
    /**
     * Stays null until set, because no default list is created here.
     */
    private List<BoxesBean> boxes;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public double getSideScale() {
        return sideScale;
    }

    public void setSideScale(double sideScale) {
        this.sideScale = sideScale;
    }

    public String getPhotoBase() {
        return photoBase;
    }

    public void setPhotoBase(String photoBase) {
        this.photoBase = photoBase;
    }

    public List<BoxesBean> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<BoxesBean> boxes) {
        this.boxes = boxes;
    }

    /**
     * Prints every field, including the paths, and each box prints through BoxesBean.toString.
     */
    @Override
    public String toString() {
        return "OcrDecoderBean{" +
                "direction='" + direction + '\'' +
                ", sideScale=" + sideScale +
                ", photoBase='" + photoBase + '\'' +
                ", boxes=" + boxes +
                '}';
    }

    /**
     * One box: x, y, w, h are fractions (0..1) of the frame.
     */
    public static class BoxesBean implements Serializable {
        /**
         * Only stored here; nothing checks that ids are unique within the list.
         */
        private int id;
        /**
         * Multiply by the frame size to get pixels: with a 1000-pixel-wide frame, x 0.1 and w 0.5
         * work out to 100 and 500 pixels.
         */
        private double x;
        private double y;
        private double w;
        private double h;
        /**
         * text and tip are display strings for the box, while path and values stay empty until a
         * crop is saved and recognised.
         */
        private String text;//标题
        private String tip;//提示
        private String path;//截图地址
        private String values;//识别结果

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public double getW() {
            return w;
        }

        public void setW(double w) {
            this.w = w;
        }

        public double getH() {
            return h;
        }

        public void setH(double h) {
            this.h = h;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getValues() {
            return values;
        }

        public void setValues(String values) {
            this.values = values;
        }

        @Override
        public String toString() {
            // Includes the recognised values, so a logged box shows its result.
            return "BoxesBean{" +
                    "id=" + id +
                    ", x=" + x +
                    ", y=" + y +
                    ", w=" + w +
                    ", h=" + h +
                    ", text='" + text + '\'' +
                    ", tip='" + tip + '\'' +
                    ", path='" + path + '\'' +
                    ", values='" + values + '\'' +
                    '}';
        }
    }
}
