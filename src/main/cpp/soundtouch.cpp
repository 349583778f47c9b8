// LBTalking 的本地方法：把录音交给 Debian 的 SoundTouch 变调变速（库以 float 处理样本，这里做 short 与 float 的换算）
#include <jni.h>
#include <soundtouch/SoundTouch.h>

#include <vector>

static soundtouch::SoundTouch soundTouch;

extern "C" JNIEXPORT void JNICALL
Java_com_fenvabex_media_LBTalking_initSoundTouch(JNIEnv *, jclass, jint sampleRate) {
    soundTouch.clear();
    soundTouch.setSampleRate(sampleRate);
    soundTouch.setChannels(1);
}

// 送入 size 个样本，取出至多 capacity 个处理好的样本，返回取出的个数
extern "C" JNIEXPORT jint JNICALL
Java_com_fenvabex_media_LBTalking_callSoundTouch(JNIEnv *env, jclass, jshortArray in, jint size,
                                                 jshortArray out, jint capacity,
                                                 jfloat tempo, jfloat rate, jfloat pitch) {
    soundTouch.setTempo(tempo);
    soundTouch.setRate(rate);
    soundTouch.setPitch(pitch);

    std::vector<jshort> samples(size > capacity ? size : capacity);
    std::vector<float> buffer(samples.size());
    env->GetShortArrayRegion(in, 0, size, samples.data());
    for (jint i = 0; i < size; i++) {
        buffer[i] = samples[i] / 32768.0f;
    }
    soundTouch.putSamples(buffer.data(), size);

    jint received = soundTouch.receiveSamples(buffer.data(), capacity);
    for (jint i = 0; i < received; i++) {
        float value = buffer[i] * 32768.0f;
        samples[i] = value > 32767.0f ? 32767 : value < -32768.0f ? -32768 : (jshort) value;
    }
    env->SetShortArrayRegion(out, 0, received, samples.data());
    return received;
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_fenvabex_media_LBTalking_getVersionString(JNIEnv *env, jclass) {
    return env->NewStringUTF(soundtouch::SoundTouch::getVersionString());
}
