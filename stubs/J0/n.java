package J0;

/** Stand-in for the engine-internal element kind that MappingFunction's last branch keeps. */
public interface n extends w0.f_2 {
}
