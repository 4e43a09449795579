package de.privarel.foldermusicplayer.stubs;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's media session service, which Robolectric lacks: a session's
 * controller hands each transport command (play, pause, stop, next, previous, fastForward,
 * rewind) on to the session's callback, as onPlay, onPause and so on. Registered in
 * robolectric.properties.
 */
@Implements(MediaSessionManager.class)
public class MediaSessionService extends ShadowMediaSessionManager
{
    @Implementation
    protected ISession createSession(final MediaSession.CallbackStub callback, String tag, Bundle sessionInfo)
    {
        final ISessionController controller = proxy(ISessionController.class, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // A transport command takes the caller's package name alone
                if (args != null && args.length == 1 && args[0] instanceof String)
                {
                    String name = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
                    try
                    {
                        ISessionCallback.class.getMethod(name, String.class, int.class, int.class)
                                .invoke(callback, args[0], Process.myPid(), Process.myUid());
                    }
                    catch (NoSuchMethodException e)
                    {
                        // not a transport command
                    }
                }
                return null;
            }
        });
        return proxy(ISession.class, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                return method.getName().equals("getController") ? controller : null;
            }
        });
    }

    /**
     * An implementation of a binder interface whose asBinder gives one Binder and whose other
     * methods return what handler gives, or the return type's default where that is null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, final InvocationHandler handler)
    {
        final Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                if (method.getName().equals("asBinder"))
                {
                    return binder;
                }
                Object result = handler.invoke(proxy, method, args);
                Class<?> returnType = method.getReturnType();
                return result != null || !returnType.isPrimitive() || returnType == void.class
                        ? result : Array.get(Array.newInstance(returnType, 1), 0);
            }
        });
    }
}
