package X;

/** Stand-in for an engine-internal value that DeviceInfoProvider modes 1 and 2 create. */
public class l_2 {
    public final int mode;

    public l_2(int mode) {
        this.mode = mode;
    }
}
