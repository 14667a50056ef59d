/* Stand-in for librtinterphone-jni, the call engine (audio and video calls). VoiceEngine loads it
 * when the voice stack starts; no call engine can run here, and the project's code calls none of
 * its JNI functions yet, so the stand-in only has to load. */
