/*
 * Turns 16-bit little-endian audio into a byte spectrum: fftBytes decodes up to 1024 samples, fft
 * transforms them recursively, and the bins are narrowed into bytes.
 */
package garvevex.machine.utils.fft;

public class FFT {

    public static byte[] fftBytes(byte[] bytes) {

        // The largest power of two, up to 1024, whose samples fit in the chunk.
        int size;
        // For example 1500 bytes gives 512 samples; 200 bytes gives highestOneBit(100) = 64.
        if(bytes.length >= 2048)
            size = 1024;
        else if(bytes.length >= 1024)
            size = 512;
        else if(bytes.length >= 512)
            size = 256;
        else if(bytes.length >= 256)
            size = 128;
        else
            size = Integer.highestOneBit(bytes.length / 2);

        Complex[] samples = new Complex[size];
        for (int i = 0; i < size; i++)
        {
            // Masked low byte plus signed high byte; bytes 0x00,0x40 give 16384, scaled to 0.5
            // then 25.
            double sample = (bytes[2 * i] & 0xFF | bytes[2 * i + 1] << 8) / 32768.0;
            samples[i] = new Complex(sample * 50, 0);
        }

        Complex[] cplx = fft(samples);

        //update the spectrum
        byte[] b = new byte[cplx.length * 2];
        // Slots 0 and 1 hold the first and last bins' real parts, then real/imaginary pairs
        // follow.
        b[0] = (byte) cplx[0].getReal();
        b[1] = (byte) cplx[cplx.length - 1].getReal();
        for (int i = 1; i < cplx.length - 1; i++)
        {
            b[i * 2] = (byte) cplx[i].getReal();
            b[i * 2 + 1] = (byte) cplx[i].getImaginary();
        }

        return b;
    }

    public static Complex[] fft(Complex[] x) {

        int N = x.length;
        Complex[] y;


        if (N == 1)
        {
            y = new Complex[1];
            y[0] = x[0];
        }
        else
        {

            if (N % 2 != 0)
                throw new RuntimeException("N is not a power of 2");

            Complex[] q;


            q = new Complex[N / 2];

            for (int k = 0; k < N / 2; k++)
            {
                q[k] = x[2 * k];
            }
            Complex[] y0 = fft(q);


            // q can be refilled because fft already copied the even terms into its own result.
            for (int k = 0; k < N / 2; k++)
            {
                q[k] = x[2 * k + 1];
            }
            Complex[] y1 = fft(q);


            y = new Complex[N];

            for (int k = 0; k < N / 2; k++)
            {
                // Twiddle e^(−2πik/N) rotates the odd half before it is added at k and subtracted
                // at k+N/2.
                double kth = -2 * k * Math.PI / N;
                Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
                y[k] = y0[k].add(wk.multiply(y1[k]));
                y[k + N / 2] = y0[k].subtract(wk.multiply(y1[k]));
            }
        }
        return y;
    }
}
