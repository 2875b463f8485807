/*
 * Stand-in for the GCloud Voice native library (libGCloudVoice.so): empty, so that
 * GVoiceSDK.LoadCppLibrary loads it; the voice engine itself is the Java stand-in in stubs/java.
 */
void gcloudvoice_stub(void)
{
}
