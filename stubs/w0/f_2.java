package w0;

/** Stand-in for an engine-internal element type that MappingFunction's last branch filters. */
public interface f_2 {
}
