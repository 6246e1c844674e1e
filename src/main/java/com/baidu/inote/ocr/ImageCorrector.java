/*
 * Finds the four corners of a document in a photo, then crops, straightens and rotates the photo
 * to a chosen quadrilateral. detectDocumentCorners works on a downscaled copy: it thresholds the
 * copy and keeps the largest contour. It then finds straight edges inside that contour with Canny
 * and a probabilistic Hough transform, intersects them through LineUtils and scales the four
 * corners back up. correctImage takes a CropQuad and maps its corners into source pixels, ordering
 * them through orientCorners and the find* helpers. It warps that region to a rectangle whose
 * longer side is at most 1600 pixels, applies the flip angle and writes a JPEG, lowering the
 * quality while the file exceeds 650 KB.
 */
package com.baidu.inote.ocr;

import com.baidu.inote.NoteApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class ImageCorrector {

    /**
     * When true, findLargestContour draws the bounding rectangles and the chosen contour into its
     * input image; in detectDocumentCorners that binary image is overwritten by the later
     * grayscale conversion, so the marks never reach edge detection.
     */
    private boolean debug = false;

    /**
     * The context argument is not stored; the instance keeps no state besides the debug flag.
     */
    public ImageCorrector(NoteApplication context) {
    }

    /**
     * Returns four corners in input-image pixels, or null when either the largest contour or the
     * quadrilateral built from line intersections covers less than 10% of the downscaled image.
     * scaleRate divides both dimensions, e.g. a 2000x1500 image with scaleRate 4 is processed at
     * 500x375, where the limit is 0.1 * 187500 = 18750 square pixels.
     */
    public List<Point> detectDocumentCorners(Mat img, float scaleRate) {
        Mat procImg = new Mat((int) (img.rows() / scaleRate), (int) (img.cols() / scaleRate), CvType.CV_8UC4);
        Imgproc.resize(img, procImg, procImg.size());
        Mat grayImg = new Mat();
        Imgproc.blur(procImg, procImg, new Size(3.0, 3.0));
        Imgproc.cvtColor(procImg, grayImg, Imgproc.COLOR_RGBA2GRAY);

        // Marks a pixel 255 when it is brighter than the mean of its 21x21 neighbourhood (offset
        // 0) and 0 otherwise, so contours follow local brightness changes rather than one global
        // level.
        Imgproc.adaptiveThreshold(grayImg, grayImg, 255., Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 21, 0.);

        //寻找最大轮廓
        MatOfPoint maxContour = findLargestContour(grayImg);
        double area = Imgproc.contourArea(maxContour);
        Rect rect = Imgproc.boundingRect(maxContour);
        int rectLeft = rect.x;
        int rectTop = rect.y;
        int rectRight = rect.x + rect.width;
        int rectBottom = rect.y + rect.height;
        Point rectTopLeft = new Point(rectLeft, rectTop);
        Point rectBottomLeft = new Point(rectLeft, rectBottom);
        Point rectBottomRight = new Point(rectRight, rectBottom);
        Point rectTopRight = new Point(rectRight, rectTop);

        int lineMinLength = Math.min(rect.width, rect.height);
        int imageArea = grayImg.rows() * grayImg.cols();
        // The area test uses the downscaled image size because the contour was found at that
        // resolution.
        if (area < 0.1f * imageArea) {
            return null;
        }

        //截取最大轮廓区域
        Mat areaImg = new Mat(procImg.size(), 0, new Scalar(0, 0, 0));
        List<MatOfPoint> maxContoursList = new ArrayList<MatOfPoint>();
        maxContoursList.add(maxContour);
        Imgproc.fillPoly(areaImg, maxContoursList, new Scalar(255, 255, 255));
        Mat areaRgbaImg = new Mat(procImg.size(), CvType.CV_8UC4, new Scalar(0, 0, 0));
        procImg.copyTo(areaRgbaImg, areaImg);
        // Closing with an 8x8 rectangle fills small dark gaps inside the masked area before edge
        // detection, reducing small edge fragments.
        Mat cMorphRect = Imgproc.getStructuringElement(Imgproc.CV_SHAPE_RECT, new Size(8, 8));
        Imgproc.morphologyEx(areaRgbaImg, areaRgbaImg, Imgproc.MORPH_CLOSE, cMorphRect);

        //在截取区域找边缘
        Imgproc.cvtColor(areaRgbaImg, grayImg, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.blur(grayImg, grayImg, new Size(3.0, 3.0));
        Imgproc.Canny(grayImg, grayImg, 10., 30.);

        //检测直线
        Mat lines = new Mat();
        // Hough parameters scale with the shorter side of the bounding rectangle: for a 400x300
        // rectangle lineMinLength is 300, giving a vote threshold of 60, a minimum segment length
        // of 90 and a maximum joinable gap of 90 pixels.
        Imgproc.HoughLinesP(grayImg, lines, 1., Math.PI / 180,
                (int) (0.2f * lineMinLength), 0.3f * lineMinLength, 0.3f * lineMinLength);
        List<LineSegment> linesList = new ArrayList<>();
        for (int i = 0; i < lines.rows(); i++) {
            double[] val = lines.get(i, 0);
            LineSegment ls = new LineSegment((int) val[0], (int) val[1], (int) val[2], (int) val[3]);
            //忽略倾斜角度过大的线
            if (ls.isNotDiagonal()) {
                //去掉相似的线
                boolean linesList_has_similar_line = false;
                // Linear scan over the segments already kept; the first segment of each similar
                // group is the one kept, so the Hough output order decides which segment survives.
                for (LineSegment lineSegment : linesList) {
                    if (lineSegment.isSameLine(ls)) {
                        linesList_has_similar_line = true;
                        break;
                    }
                }
                if (!linesList_has_similar_line) {
                    linesList.add(ls);
                }
            }
        }

        //检测边界
        linesList = LineUtils.selectBoundaryLines(areaRgbaImg.width() / 2, areaRgbaImg.height() / 2, linesList,
                rectTopLeft, rectBottomRight);

        //计算交点
        List<Point> corners = new ArrayList<>();
        // Every unordered pair of boundary lines is intersected once (j < i), so n lines yield
        // n(n-1)/2 candidate points, e.g. 4 lines give 6.
        for (int i = linesList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < i; j++) {
                LineSegment ls1 = linesList.get(i);
                LineSegment ls2 = linesList.get(j);
                Point crossPoint = LineUtils.intersect(ls1, ls2, areaRgbaImg.cols(), areaRgbaImg.rows());
                corners.add(crossPoint);
            }
        }

        //检测交点
        corners = LineUtils.normalizeCorners(corners, areaRgbaImg.cols(), areaRgbaImg.rows());

        //过滤面积过小的四边形
        MatOfPoint corners2 = new MatOfPoint(corners.get(0), corners.get(1), corners.get(2), corners.get(3));
        // contourArea follows list order, so the four points are taken in the order
        // normalizeCorners returns them, and their polygon must again reach 10% of the downscaled
        // image area.
        double area2 = Imgproc.contourArea(corners2);
        if (area2 < 0.1f * imageArea) {
            return null;
        }

        //还原clip图片四角点为原始图片四角点
        for (Point corner : corners) {
            // Corners are scaled in place back to input resolution, e.g. (100, 50) with scaleRate
            // 4 becomes (400, 200).
            corner.x *= scaleRate;
            corner.y *= scaleRate;
        }

        return corners;
    }

    /**
     * Returns the largest-area contour found with two-level hierarchy and no point compression.
     * Because the comparison is strict, ties keep the earlier contour, and when every contour has
     * zero area index 0 is returned.
     */
    private MatOfPoint findLargestContour(Mat inImg) {
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        double maxArea = 0;
        int maxContourIdx = 0;
        Rect maxRect = new Rect(0, 0, 0, 0);

        Imgproc.findContours(inImg, contours, hierarchy, Imgproc.RETR_CCOMP,
                Imgproc.CHAIN_APPROX_NONE);

        for (int i = 0; i < contours.size(); i++) {
            double contourarea = Imgproc.contourArea(contours.get(i));

            if (contourarea > maxArea) {
                maxArea = contourarea;
                maxContourIdx = i;
                Rect rect = Imgproc.boundingRect(contours.get(i));
                maxRect = rect;
            }

            if (debug) {
                int right = maxRect.width;
                int bottom = maxRect.height;
                int left = maxRect.x;
                int top = maxRect.y;
                Imgproc.rectangle(inImg, new Point(left, top),
                        new Point(right + left, bottom + top), new Scalar(255, 0, 0), 3);
            }
        }

        if (debug) {
            Imgproc.drawContours(inImg, contours, maxContourIdx, new Scalar(255, 0, 0), 3);
        }

        return contours.get(maxContourIdx);
    }

    /**
     * Writes the corrected image and returns its path. It returns filePath unchanged when the
     * oriented quad lies within 5 pixels of the full image corners and the existing file is under
     * 650 KB. flip is a rotation in degrees applied after the crop.
     */
    public String correctImage(String filePath, int dstImgWidth, CropQuad cropQuad, int flip) {
        Mat oriImg = Imgcodecs.imread(filePath, Imgcodecs.IMREAD_ANYCOLOR);
        boolean changed = false;
        // Offsets from cropQuad.origin are multiplied by dstImgWidth / cropQuad.scale to give
        // image pixels, e.g. dstImgWidth 3000 and scale 750 give 4, so a corner at origin + (10,
        // 20) becomes (40, 80).
        float scaleRate = dstImgWidth / cropQuad.scale;
        double left = cropQuad.origin.x;
        double top = cropQuad.origin.y;

        List<Point> tmp = new ArrayList<Point>();
        tmp.add(new Point((cropQuad.topLeft.x - left) * scaleRate, (cropQuad.topLeft.y - top) * scaleRate));
        tmp.add(new Point((cropQuad.bottomLeft.x - left) * scaleRate, (cropQuad.bottomLeft.y - top) * scaleRate));
        tmp.add(new Point((cropQuad.bottomRight.x - left) * scaleRate, (cropQuad.bottomRight.y - top) * scaleRate));
        tmp.add(new Point((cropQuad.topRight.x - left) * scaleRate, (cropQuad.topRight.y - top) * scaleRate));

        // orientCorners returns the points in the slots top-left, bottom-left, bottom-right,
        // top-right, matching dst_pnts; indexes 0 and 2 feed the full-image test below.
        tmp = orientCorners(tmp, flip, oriImg.width(), oriImg.height());
        final Point tlPoint = tmp.get(0);
        final Point brPoint = tmp.get(2);
        if (tlPoint.x < 5 && tlPoint.y < 5 && Math.abs(brPoint.x - oriImg.width()) < 5 && Math.abs(brPoint.y - oriImg.height()) < 5) {
            File file = new File(filePath);
            if (file.exists() && file.length() < 650 * 1024) {
                oriImg.release();
                return filePath;
            }
        }
        int width = cropQuad.estimateWidth(tmp);
        int height = cropQuad.estimateHeight(tmp);

        List<Point> dst_pnts;
        int maxWidth = 1600;
        float ratio = 1;
        // The longer side is capped at 1600 and the other side is scaled by the same ratio, e.g.
        // 3200x2400 gives ratio 0.5 and 1600x1200. Both the source corners and the whole source
        // image are multiplied by ratio, so the perspective transform still selects the same
        // region.
        if (Math.max(width, height) > maxWidth) {
            if (width > height) {
                ratio = maxWidth * 1f / width;
                width = maxWidth;
                height = (int) (height * ratio);
            } else {
                ratio = maxWidth * 1f / height;
                width = (int) (width * ratio);
                height = maxWidth;
            }
            dst_pnts = Arrays.asList(new Point(0, 0),
                    new Point(0, height),
                    new Point(width, height),
                    new Point(width, 0));
            changed = true;
        } else {
            dst_pnts = Arrays.asList(new Point(0, 0),
                    new Point(0, height),
                    new Point(width, height),
                    new Point(width, 0));
        }

        List<Point> src_pnts = new ArrayList<Point>();
        if (changed) {
            for (int i = 0; i < tmp.size(); i++) {
                src_pnts.add(new Point(tmp.get(i).x * ratio, tmp.get(i).y * ratio));
            }
        } else {
            src_pnts = tmp;
        }
        Mat mmat = Imgproc.getPerspectiveTransform(Converters.vector_Point2f_to_Mat(src_pnts),
                Converters.vector_Point2f_to_Mat(dst_pnts));

        Mat zoomImg = oriImg;
        if (changed) {
            // The source is resized by ratio and the full-size Mat is released before warping, so
            // only the smaller copy is held during warpPerspective.
            zoomImg = new Mat((int) (oriImg.height() * ratio), (int) (oriImg.width() * ratio), CvType.CV_8UC3);
            Imgproc.resize(oriImg, zoomImg, zoomImg.size());
            oriImg.release();
        }
        Mat cropImg = new Mat(height, width, CvType.CV_8UC3);
        Imgproc.warpPerspective(zoomImg, cropImg, mmat, cropImg.size(), Imgproc.INTER_LINEAR);
        zoomImg.release();

        List<Point> srcMirrorPnts = Arrays.asList(new Point(0, 0),
                new Point(0, cropImg.height()),
                new Point(cropImg.width(), cropImg.height()),
                new Point(cropImg.width(), 0));
        Mat imgDst;
        // mod keeps the sign of flip, so -90 fails the 90 test and takes the 270 mapping, which is
        // the same rotation; 90 and 270 swap the output width and height.
        int mod = flip % 360;
        if (mod % 180 != 0) {
            // 90/270
            imgDst = new Mat(cropImg.cols(), cropImg.rows(), cropImg.type());
            List<Point> dstMirrorPnts;
            // The corners top-left, bottom-left, bottom-right and top-right land at top-right,
            // top-left, bottom-left and bottom-right: a quarter turn clockwise. The 270 list is
            // the counterclockwise turn.
            if (mod == 90) {
                dstMirrorPnts = Arrays.asList(new Point(imgDst.width(), 0),
                        new Point(0, 0),
                        new Point(0, imgDst.height()),
                        new Point(imgDst.width(), imgDst.height()));
            } else {
                // 270
                dstMirrorPnts = Arrays.asList(new Point(0, imgDst.height()),
                        new Point(imgDst.width(), imgDst.height()),
                        new Point(imgDst.width(), 0),
                        new Point(0, 0));
            }
            Mat mmat2 = Imgproc.getPerspectiveTransform(Converters.vector_Point2f_to_Mat(srcMirrorPnts),
                    Converters.vector_Point2f_to_Mat(dstMirrorPnts));
            Imgproc.warpPerspective(cropImg, imgDst, mmat2, imgDst.size(), Imgproc.INTER_LINEAR);

        } else {
            imgDst = new Mat(cropImg.rows(), cropImg.cols(), cropImg.type());
            // For 180 each corner goes to the diagonally opposite corner, a half turn.
            if (mod != 0) {
                // 180
                List<Point> dstMirrorPnts = Arrays.asList(new Point(imgDst.width(), imgDst.height()),
                        new Point(imgDst.width(), 0),
                        new Point(0, 0),
                        new Point(0, imgDst.height()));
                Mat mmat2 = Imgproc.getPerspectiveTransform(Converters.vector_Point2f_to_Mat(srcMirrorPnts),
                        Converters.vector_Point2f_to_Mat(dstMirrorPnts));
                Imgproc.warpPerspective(cropImg, imgDst, mmat2, imgDst.size(), Imgproc.INTER_LINEAR);
            } else {
                // With no rotation the cropped Mat itself becomes the result, so no extra copy is
                // made.
                imgDst = cropImg;
            }
        }

        String cropFile = cropQuad.getCropImagePath(filePath);
        int quality = 100;
        Imgcodecs.imwrite(cropFile, imgDst, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
        File checkFile = new File(cropFile);
        // Each rewrite lowers the quality by 10 while the file exceeds 650 KB. The loop stops
        // after the write at quality 40 (100, 90, ..., 50, 40), even if the file is still larger.
        while (checkFile.length() > (650 * 1024)) {
            quality -= 10;
            Imgcodecs.imwrite(cropFile, imgDst, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
            checkFile = new File(cropFile);
            if (quality < 50) {
                break;
            }
        }
        cropImg.release();
        imgDst.release();
        return cropFile;

    }


    /**
     * Transforms the four corners for a flip of degree, using the unrotated width W and height H,
     * then reorders them. 270 maps (x, y) to (W - y, x) and 90 maps it to (y, H - x). Any other
     * non-zero degree, 180 included, takes the point mirror (W - x, H - y).
     */
    private List<Point> orientCorners(List<Point> points, int degree, int width, int height) {

        List<Point> result = new ArrayList<Point>();
        if (degree != 0) {
            int orient = 0;
            if (degree == 90 || degree == 270) {
                if (degree == 90 || degree == 0) {
                    orient = -1;
                } else {
                    orient = 1;
                }
            }

            Point opposite = new Point(width, height);
            Point tl = points.get(0);
            Point tr = points.get(1);
            Point br = points.get(2);
            Point bl = points.get(3);
            Point first;
            Point second;
            Point third;
            Point fourth;
            // map every corner into the rotated (or, for other degrees, point-mirrored) frame
            if (orient > 0) {
                first = new Point(opposite.x - tr.y, tr.x);
                second = new Point(opposite.x - br.y, br.x);
                third = new Point(opposite.x - bl.y, bl.x);
                fourth = new Point(opposite.x - tl.y, tl.x);
            } else if (orient < 0) {
                first = new Point(bl.y, opposite.y - bl.x);
                second = new Point(tl.y, opposite.y - tl.x);
                third = new Point(tr.y, opposite.y - tr.x);
                fourth = new Point(br.y, opposite.y - br.x);
            } else {
                first = new Point(opposite.x - br.x, opposite.y - br.y);
                second = new Point(opposite.x - bl.x, opposite.y - bl.y);
                third = new Point(opposite.x - tl.x, opposite.y - tl.y);
                fourth = new Point(opposite.x - tr.x, opposite.y - tr.y);
            }
            result.add(first);
            result.add(second);
            result.add(third);
            result.add(fourth);
        } else {
            result.add(points.get(0));
            result.add(points.get(1));
            result.add(points.get(2));
            result.add(points.get(3));
        }

        // Output slots are filled by position. Top-left is the smallest x+y, then top-right is the
        // smallest y of the remaining three, then bottom-right is the larger x+y of the remaining
        // two, and the last point is bottom-left. E.g. (0,10), (20,0), (0,0), (20,10) gives (0,0),
        // (0,10), (20,10), (20,0).
        Point leftTop = findTopLeft(result);
        result.remove(leftTop);
        Point rightTop = findTopRight(result);
        result.remove(rightTop);
        Point rightBottom = findBottomRight(result);
        result.remove(rightBottom);
        Point leftBottom = result.get(0);
        result = new ArrayList<Point>();
        result.add(leftTop);
        result.add(leftBottom);
        result.add(rightBottom);
        result.add(rightTop);
        return result;
    }

    /**
     * Scans from the last index down with a strict comparison, so among equal sums the point with
     * the highest index wins; the other two finders scan the same way.
     */
    private Point findTopLeft(List<Point> points) {
        double min_sum = Double.MAX_VALUE;
        int idx = 0;
        for (int i = points.size() - 1; i >= 0; i--) {
            Point tmp = points.get(i);
            double sum = tmp.x + tmp.y;
            if (sum < min_sum) {
                min_sum = sum;
                idx = i;
            }
        }
        return points.get(idx);
    }

    private Point findTopRight(List<Point> points) {
        double min_y = Double.MAX_VALUE;
        int idx = 0;
        for (int i = points.size() - 1; i >= 0; i--) {
            Point tmp = points.get(i);
            double y = tmp.y;
            if (y < min_y) {
                min_y = y;
                idx = i;
            }
        }
        return points.get(idx);
    }

    private Point findBottomRight(List<Point> points) {
        double max_sum = Double.MIN_VALUE;
        int idx = 0;
        for (int i = points.size() - 1; i >= 0; i--) {
            Point tmp = points.get(i);
            double sum = tmp.x + tmp.y;
            if (sum > max_sum) {
                max_sum = sum;
                idx = i;
            }
        }
        return points.get(idx);
    }
}
