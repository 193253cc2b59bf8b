// Stand-in for the phone's media player speed: Robolectric's MediaPlayer has no playback params
// (getPlaybackParams gives null), while a phone's player keeps the speed it is set to and reports
// it back. Install it with @Config(shadows = MediaSpeed.class) or a robolectric.properties
// shadows= line.
package standin.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class MediaSpeed extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
