/*
 * ネイティブキャプチャライブラリ callerex のスタンドイン(代用品)。
 *
 * 本物のライブラリ(ウィンドウの映像・音声のキャプチャ、エンコード、圧縮、KVF 形式での保存)は
 * ここでは手に入らないため、Java 側(callerex.CallerexLibrary)が呼ぶ関数だけを持つ。
 * - 映像は取らない: 1/fps 秒ごとに「フレーム」として開始からの時刻だけを記録する。
 * - 音声キャプチャ、エンコード、圧縮は何もせず、終了フラグが立つまで待つだけ。
 * - 出力は本物の KVF 形式ではなく、テキスト("KVF 幅 高さ fps フレーム数" と各フレームの時刻[ms])。
 * - キャプチャアクションは Pause キー(X のルートウィンドウで XGrabKey)。
 * - ウィンドウ一覧は X ディスプレイのトップレベルウィンドウ(表示中で名前のあるもの)。
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <X11/Xlib.h>
#include <X11/Xutil.h>
#include <X11/keysym.h>

/* callerex.CaptureSetting.getFieldOrder() と同じ並び(boolean は 32bit int) */
typedef struct {
    long long fps, targetID, srcX, srcY, srcWidth, srcHeight, destWidth, destHeight, maxMemorySize, affinityMask;
    int colorMatrix;
    float threadPriority;
    int enableEncodeThread, enableCompressThread, useFullRange, useAVX, isClientArea, disabledDesktopComposition;
} CaptureSetting;

/* callerex.WindowInformationResult と同じ並び */
typedef struct {
    long long WindowID, Width, Height, ClientWidth, ClientHeight;
    char *WindowName, *ProcessName;
} WindowInformationResult;

static CaptureSetting setting;
static volatile int terminated = 0;
static volatile double progress = 0;
static long long *frames = NULL;            /* 各フレームの開始からの時刻[ms] */
static long long frameCount = 0, frameCapacity = 0;
static WindowInformationResult *windows = NULL;
static long long windowCount = 0;

static void sleepMs(long ms) {
    struct timespec t = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&t, NULL);
}

/* 終了フラグが立つまで待つ */
static void waitTerminated(void) {
    while (!terminated) sleepMs(20);
}

/* 1フレームの幅・高さ(縮小設定が 0 ならキャプチャ範囲) */
static long long frameWidth(void) { return setting.destWidth ? setting.destWidth : setting.srcWidth; }
static long long frameHeight(void) { return setting.destHeight ? setting.destHeight : setting.srcHeight; }

void Initialize(const CaptureSetting *s) {
    setting = *s;
    terminated = 0;
    progress = 0;
    frameCount = 0;
}

void Finalize(void) {
    free(frames);
    frames = NULL;
    frameCount = frameCapacity = 0;
    progress = 0;
}

void setTerminated(int flag) { terminated = flag; }

double getProgress(void) { return progress; }

int getEncodeThreadCount(void) { return (int) sysconf(_SC_NPROCESSORS_ONLN); }

void CaptureThread(void) {
    long long frameSize = frameWidth() * frameHeight() * 4;
    long long interval = 1000000000LL / (setting.fps > 0 ? setting.fps : 1);
    struct timespec start, next;
    clock_gettime(CLOCK_MONOTONIC, &start);
    next = start;
    while (!terminated) {
        /* 次のフレームでメモリの上限を超えるなら、停止と同じく終了フラグを立てる */
        if (frameSize > 0 && (frameCount + 1) * frameSize > setting.maxMemorySize) {
            terminated = 1;
            break;
        }
        if (frameCount == frameCapacity) {
            frameCapacity = frameCapacity ? frameCapacity * 2 : 256;
            frames = realloc(frames, frameCapacity * sizeof(long long));
        }
        frames[frameCount++] = ((next.tv_sec - start.tv_sec) * 1000000000LL + (next.tv_nsec - start.tv_nsec)) / 1000000;
        if (setting.maxMemorySize > 0) progress = (double) (frameCount * frameSize) / setting.maxMemorySize;

        next.tv_nsec += interval;
        next.tv_sec += next.tv_nsec / 1000000000L;
        next.tv_nsec %= 1000000000L;
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
    }
}

void AudioCaptureThread(void) { waitTerminated(); }

void EncodeThread(int num) { (void) num; waitTerminated(); }

void CompressThread(void) { waitTerminated(); }

/* Pause キーが押されたら 1、終了フラグが立ったら 0 */
int waitCaptureAction(void) {
    Display *d = XOpenDisplay(NULL);
    if (d == NULL) {
        waitTerminated();
        return 0;
    }
    Window root = DefaultRootWindow(d);
    KeyCode code = XKeysymToKeycode(d, XK_Pause);
    XGrabKey(d, code, AnyModifier, root, True, GrabModeAsync, GrabModeAsync);
    XSync(d, False);
    int pressed = 0;
    while (!pressed && !terminated) {
        while (XPending(d)) {
            XEvent e;
            XNextEvent(d, &e);
            if (e.type == KeyPress && e.xkey.keycode == code) pressed = 1;
        }
        if (!pressed) sleepMs(30);
    }
    XUngrabKey(d, code, AnyModifier, root);
    XCloseDisplay(d);
    return pressed;
}

long long OutputThread(const char *path) {
    FILE *f = fopen(path, "w");
    if (f == NULL) return -1;
    progress = 0;
    fprintf(f, "KVF %lld %lld %lld %lld\n", frameWidth(), frameHeight(), setting.fps, frameCount);
    for (long long i = 0; i < frameCount; i++) {
        fprintf(f, "%lld\n", frames[i]);
        progress = (double) (i + 1) / frameCount;
    }
    fclose(f);
    progress = 1;
    return frameCount;
}

long long createWindowList(void) {
    for (long long i = 0; i < windowCount; i++) {
        free(windows[i].WindowName);
        free(windows[i].ProcessName);
    }
    free(windows);
    windows = NULL;
    windowCount = 0;

    Display *d = XOpenDisplay(NULL);
    if (d == NULL) return 0;
    Window rootReturn, parent, *children = NULL;
    unsigned int n = 0;
    if (XQueryTree(d, DefaultRootWindow(d), &rootReturn, &parent, &children, &n)) {
        windows = calloc(n, sizeof(WindowInformationResult));
        for (unsigned int i = 0; i < n; i++) {
            XWindowAttributes a;
            char *name = NULL;
            if (!XGetWindowAttributes(d, children[i], &a) || a.map_state != IsViewable) continue;
            if (!XFetchName(d, children[i], &name) || name == NULL) continue;
            WindowInformationResult *w = &windows[windowCount++];
            w->WindowID = children[i];
            w->Width = w->ClientWidth = a.width;
            w->Height = w->ClientHeight = a.height;
            w->WindowName = strdup(name);
            XFree(name);
            XClassHint hint;
            if (XGetClassHint(d, children[i], &hint)) {
                w->ProcessName = strdup(hint.res_class ? hint.res_class : "");
                XFree(hint.res_name);
                XFree(hint.res_class);
            } else {
                w->ProcessName = strdup("");
            }
        }
        if (children) XFree(children);
    }
    XCloseDisplay(d);
    return windowCount;
}

WindowInformationResult *getWindowList(long long id) {
    return (id >= 0 && id < windowCount) ? &windows[id] : NULL;
}
