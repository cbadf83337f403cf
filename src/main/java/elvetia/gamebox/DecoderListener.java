/*
 * Single-method callback through which a decoder reports a failure status code.
 */
package elvetia.gamebox;

/** Told of decoder failures: 100041 init, 100042 feed, 100043 output, 100044 stop. */
public interface DecoderListener {
    void decoderAbnormal(int statusCode);
}
