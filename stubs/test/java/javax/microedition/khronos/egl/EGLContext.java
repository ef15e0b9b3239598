// Stand-in for the GPU (android-all's EGLContext.getEGL() loads native code that does not exist
// here): getEGL() hands out a display, a config, a surface and a context whose GL is a
// GL10/GL11/GL11Ext that does nothing but number the textures glGenTextures asks for.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public abstract class EGLContext {

	private static int textures;

	public static EGL getEGL() {
		return (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] {EGL.class, EGL10.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "eglGetDisplay": return new EGLDisplay() {};
					// Fills one config whatever the attributes ask and leaves num_config unset;
					// EGL writes the matching count there.
					case "eglChooseConfig": ((EGLConfig[]) args[2])[0] = new EGLConfig() {}; return true;
					case "eglCreateContext": return new EGLContext() {
						public GL getGL() { return gl(); }
					};
					case "eglCreateWindowSurface": return new EGLSurface() {};
					default: return true;
					}
				});
	}

	private static GL gl() {
		return (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class, GL11Ext.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						synchronized (EGLContext.class) {
							for (int i = 0; i < (Integer) args[0]; i++) ((int[]) args[1])[(Integer) args[2] + i] = ++textures;
						}
						return null;
					}
					Class<?> r = method.getReturnType();
					return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
				});
	}

	public abstract GL getGL();
}
