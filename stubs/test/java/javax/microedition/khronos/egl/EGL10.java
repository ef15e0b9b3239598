// Stand-in for the GPU's EGL 1.0 interface (android-all's runs native code that does not exist
// here): only the constants and methods HpLib_OpenGLView uses, with the same signatures.
package javax.microedition.khronos.egl;

public interface EGL10 {
	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = null;
	EGLSurface EGL_NO_SURFACE = null;
	int EGL_DEPTH_SIZE = 0x3025;
	int EGL_RED_SIZE = 0x3024;
	int EGL_GREEN_SIZE = 0x3023;
	int EGL_BLUE_SIZE = 0x3022;
	int EGL_NONE = 0x3038;

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);
	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);
	boolean eglDestroyContext(EGLDisplay display, EGLContext context);
	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
	EGLDisplay eglGetDisplay(Object native_display);
	boolean eglInitialize(EGLDisplay display, int[] major_minor);
	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
	boolean eglTerminate(EGLDisplay display);
}
