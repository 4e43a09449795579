package de.privarel.foldermusicplayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

/**
 * MediaControlButtonBroadcastReceiver receives broadcasts when keys or other buttons
 * are pressed that indicate (media) actions, for example forward, back, play and pause.
 */
public class MediaControlButtonBroadcastReceiver extends BroadcastReceiver
{
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // If this intent is a media button intent
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
        {
            // then get the key event
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down is handled, so one press and release sends a single command instead of
            // two.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            {
                switch (keyEvent.getKeyCode())
                {
                    // for play send the play action
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        sendIntent(context, PlayerService.ACTION_PLAY);
                        break;
                    // for pause and stop send the pause action
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // Stop is sent as pause; the service never receives a separate stop command.
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        sendIntent(context, PlayerService.ACTION_PAUSE);
                        break;
                    // for play_pause send the play/pause action
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook button toggles like play/pause, so a single-button headset
                    // can both start and pause.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        sendIntent(context, PlayerService.ACTION_PLAY_PAUSE);
                        break;
                    // for next send the next action
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        sendIntent(context, PlayerService.ACTION_NEXT);
                        break;
                    // for previous send the previous action
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        sendIntent(context, PlayerService.ACTION_PREVIOUS);
                        break;
                }
            }
        }
        else if (intent.getAction().equals(PlayerService.ACTION_PLAY))
        {
            // Broadcasts carrying these action names are forwarded unchanged. Any other action is
            // ignored.
            sendIntent(context, PlayerService.ACTION_PLAY);
        }
        else if (intent.getAction().equals(PlayerService.ACTION_PAUSE))
        {
            sendIntent(context, PlayerService.ACTION_PAUSE);
        }
        else if (intent.getAction().equals(PlayerService.ACTION_NEXT))
        {
            sendIntent(context, PlayerService.ACTION_NEXT);
        }
        else if (intent.getAction().equals(PlayerService.ACTION_PREVIOUS))
        {
            sendIntent(context, PlayerService.ACTION_PREVIOUS);
        }
    }

    /**
     * Small helper method to send an intent to the PlayerService
     * @param context The context to send the intent in
     * @param action The action to send
     */
    private static void sendIntent(Context context, String action)
    {
        // The command travels as the "command" extra of an explicit intent to PlayerService.
        // startService starts the service if it is not running yet.
        Intent i = new Intent(context, PlayerService.class);
        i.putExtra(PlayerService.ACTION, action);
        context.startService(i);
    }

    public String getComponentClassName()
    {
        // Returns the fully qualified name of the runtime class.
        return getClass().getName();
    }
}
