/* Stand-in for libstlport_shared, the C++ runtime that the log appender (marsxlog) is built
 * against. The stand-in appender below is plain C, so this library only has to load. */
