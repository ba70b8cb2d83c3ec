/*
 * Keeps a byte array whose last byte carries one enable flag per magnetic-stripe track, and
 * provides enable, disable and query operations for one track or all tracks. Each flag is the mask
 * that KDCConverter.MakeByteFromBitNumber returns for the track's ordinal.
 */
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Arrays;

import pelvatia.kdc.sdk.KDCConstants.MSRTrack;

public class KDCMSRTrack {
    /**
     * Non-empty after construction. An array passed to the constructor or to SetTracks is kept by
     * reference, so flag changes write through to it and GetTracks returns that same array.
     */
    private byte[] _tracks;

    public KDCMSRTrack(byte[] msrTracks) {
        // Null or empty input becomes a single zero byte, so every track starts disabled.
        if ((msrTracks == null) || (msrTracks.length < 1)) {
            _tracks = new byte[1];
            _tracks[0] = 0;
        }
        else {
            _tracks = msrTracks;
        }
    }

    public void EnableAll() {
        for (MSRTrack track : MSRTrack.values()) {
            Enable(track);
        }
    }

    public void DisableAll() {
        for (MSRTrack track : MSRTrack.values()) {
            Disable(track);
        }
    }

    /**
     * Lists every MSRTrack constant, whatever the flags say.
     */
    public ArrayList<MSRTrack> GetAvailableTracks() {
        ArrayList<MSRTrack> tracks = new ArrayList<MSRTrack>();
        tracks.addAll(Arrays.asList(MSRTrack.values()));

        return tracks;
    }

    /**
     * Returns enabled tracks in enum declaration order; the list is empty when no flag is set.
     */
    public ArrayList<MSRTrack> GetSelectedTracks() {
        ArrayList<MSRTrack> tracks = new ArrayList<MSRTrack>();

        for (MSRTrack track : MSRTrack.values()) {
            if (IsEnabled(track)) {
                tracks.add(track);
            }
        }

        return tracks;
    }

    public boolean IsEnabled(MSRTrack track) {
        //check msr track enable/disable
        return (KDCConverter.MakeByteFromBitNumber(track.ordinal()) & _tracks[_tracks.length - 1]) > 0;
    }

    public boolean IsTrack1Enabled() {
        return IsEnabled(MSRTrack.TRACK1);
    }

    public boolean IsTrack2Enabled() {
        return IsEnabled(MSRTrack.TRACK2);
    }

    public boolean IsTrack3Enabled() {
        return IsEnabled(MSRTrack.TRACK3);
    }

    public void Disable(MSRTrack track) {
        Enable(track, false);
    }

    public void Enable(MSRTrack track) {
        Enable(track, true);
    }

    public void Enable(MSRTrack track, boolean enable) {
        // track flags are kept in the last byte
        if (enable) {
            _tracks[_tracks.length - 1] |= KDCConverter.MakeByteFromBitNumber(track.ordinal());
        }
        else {
            _tracks[_tracks.length - 1] &= ~KDCConverter.MakeByteFromBitNumber(track.ordinal());
        }
    }

    public byte[] GetTracks() {
        return _tracks;
    }

    /**
     * The array must be non-empty, because every flag operation reads its last byte.
     */
    public void SetTracks(byte[] tracks) {
        this._tracks = tracks;
    }
}
