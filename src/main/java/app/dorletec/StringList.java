package app.dorletec;

import java.util.List;

/**
 * A {@code List<String>} extended by {@link LazyStringList}.
 */
public interface StringList extends List<String> { }
