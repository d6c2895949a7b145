/*
 * The native side of com.fennolin.imageprocessingview.detector.OpenCVBaseDetector: finds what a
 * highlighter marked in a photo. A colour detector keeps the pixels in its marker's HSV range,
 * drops specks and joins nearby marks into one region per marked word or phrase; the underline
 * detector finds thin horizontal dark strokes and boxes each with the text line above it.
 */
#include <jni.h>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <vector>

namespace {

// MarkerStyle.value
enum Style { GREEN = 0, RED = 1, YELLOW = 2, BLUE = 3, UNDERLINE = 4 };

struct Detector {
    int style;
};

const int MIN_MARK_AREA = 30;      // smaller marked blobs are specks
const int JOIN_GAP = 15;           // marks closer than this on one line are one region
const int MAX_STROKE_HEIGHT = 6;   // an underline is at most this thick...
const int MIN_STROKE_WIDTH = 21;   // ...and at least this long (odd: a centred kernel)
const int MAX_LINE_GAP = 8;        // rows between an underline and the text above it
const int DARK = 100;              // grey level under which a pixel is ink

cv::Mat colourMask(const cv::Mat &hsv, int style) {
    cv::Mat mask;
    switch (style) {
        case GREEN: cv::inRange(hsv, cv::Scalar(36, 60, 60), cv::Scalar(85, 255, 255), mask); break;
        case YELLOW: cv::inRange(hsv, cv::Scalar(18, 60, 100), cv::Scalar(35, 255, 255), mask); break;
        case BLUE: cv::inRange(hsv, cv::Scalar(90, 60, 60), cv::Scalar(130, 255, 255), mask); break;
        default: {  // RED wraps around hue 0
            cv::Mat upper;
            cv::inRange(hsv, cv::Scalar(0, 60, 60), cv::Scalar(10, 255, 255), mask);
            cv::inRange(hsv, cv::Scalar(165, 60, 60), cv::Scalar(180, 255, 255), upper);
            mask |= upper;
        }
    }
    return mask;
}

// One box per group of marks: marks are grouped on a dilated copy, and each box is the bounding
// box of the real marked pixels in its group.
void colourRegions(const cv::Mat &bgr, int style, std::vector<cv::Rect> &boxes) {
    cv::Mat hsv;
    cv::cvtColor(bgr, hsv, cv::COLOR_BGR2HSV);
    cv::Mat mask = colourMask(hsv, style);
    cv::morphologyEx(mask, mask, cv::MORPH_OPEN, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(3, 3)));

    std::vector<std::vector<cv::Point>> specks;
    cv::findContours(mask.clone(), specks, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    for (size_t i = 0; i < specks.size(); i++) {
        if (cv::boundingRect(specks[i]).area() < MIN_MARK_AREA) {
            cv::drawContours(mask, specks, (int) i, cv::Scalar(0), cv::FILLED);
        }
    }

    cv::Mat joined;
    cv::dilate(mask, joined, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(JOIN_GAP, 3)));
    std::vector<std::vector<cv::Point>> groups;
    cv::findContours(joined, groups, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    for (size_t i = 0; i < groups.size(); i++) {
        cv::Mat group = cv::Mat::zeros(mask.size(), CV_8U);
        cv::drawContours(group, groups, (int) i, cv::Scalar(255), cv::FILLED);
        std::vector<cv::Point> marked;
        cv::findNonZero(group & mask, marked);
        if (!marked.empty()) boxes.push_back(cv::boundingRect(marked));
    }
}

void underlineRegions(const cv::Mat &bgr, std::vector<cv::Rect> &boxes) {
    cv::Mat grey, ink;
    cv::cvtColor(bgr, grey, cv::COLOR_BGR2GRAY);
    cv::threshold(grey, ink, DARK - 1, 255, cv::THRESH_BINARY_INV);

    // Keeps only long horizontal runs of ink
    cv::Mat lines;
    cv::morphologyEx(ink, lines, cv::MORPH_OPEN,
                     cv::getStructuringElement(cv::MORPH_RECT, cv::Size(MIN_STROKE_WIDTH, 1)));
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(lines, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
    for (const auto &contour : contours) {
        cv::Rect stroke = cv::boundingRect(contour);
        if (stroke.height > MAX_STROKE_HEIGHT || stroke.width < MIN_STROKE_WIDTH) continue;

        // Walks up over the gap, then over the rows of the text line above the stroke
        int top = stroke.y, y = stroke.y - 1, gap = 0;
        bool inText = false;
        while (y >= 0) {
            bool hasInk = cv::countNonZero(ink(cv::Rect(stroke.x, y, stroke.width, 1))) > 0;
            if (hasInk) {
                inText = true;
                top = y;
            } else if (inText || ++gap > MAX_LINE_GAP) {
                break;
            }
            y--;
        }
        boxes.push_back(cv::Rect(stroke.x, top, stroke.width, stroke.y + stroke.height - top));
    }
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL
Java_com_fennolin_imageprocessingview_detector_OpenCVBaseDetector_nativeCreateObject(JNIEnv *, jclass, jint style) {
    return (jlong) new Detector{style};
}

JNIEXPORT void JNICALL
Java_com_fennolin_imageprocessingview_detector_OpenCVBaseDetector_nativeDestroyObject(JNIEnv *, jclass, jlong thiz) {
    delete (Detector *) thiz;
}

JNIEXPORT void JNICALL
Java_com_fennolin_imageprocessingview_detector_OpenCVBaseDetector_nativeProcessImage(JNIEnv *, jclass, jlong thiz,
                                                                                      jlong matAddrRgba,
                                                                                      jlong matAddrRects) {
    Detector *detector = (Detector *) thiz;
    cv::Mat &image = *(cv::Mat *) matAddrRgba;
    cv::Mat bgr;
    if (image.channels() == 1) cv::cvtColor(image, bgr, cv::COLOR_GRAY2BGR);
    else if (image.channels() == 4) cv::cvtColor(image, bgr, cv::COLOR_BGRA2BGR);
    else bgr = image.clone();

    std::vector<cv::Rect> boxes;
    if (detector->style == UNDERLINE) underlineRegions(bgr, boxes);
    else colourRegions(bgr, detector->style, boxes);
    std::sort(boxes.begin(), boxes.end(), [](const cv::Rect &a, const cv::Rect &b) {
        return a.y != b.y ? a.y < b.y : a.x < b.x;
    });

    // The image is shown next through Utils.matToBitmap, which takes RGBA
    cv::cvtColor(bgr, image, cv::COLOR_BGR2RGBA);
    cv::Mat(boxes, true).copyTo(*(cv::Mat *) matAddrRects);
}

}
