/* Stand-in for libivs_compression.so, which 001_client loads before the RTSP client library but
 * never calls: an empty shared object. */
