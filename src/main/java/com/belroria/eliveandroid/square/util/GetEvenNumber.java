/*
 * Picks nine spread-out indices from the range start to start+count-1 by repeatedly halving it.
 * Each halving puts the larger half first when the length is odd.
 */
package com.belroria.eliveandroid.square.util;

public class GetEvenNumber {
    public static int[] getIndex(int start, int count) {
        int p1 = start;
        // c11 is the first half's length, rounded up, and p2 is where the second half starts. The
        // next lines split each half again, and then each quarter, in the same way.
        int s11 = p1, c11 = count % 2 == 1 ? count / 2 + 1 : count / 2, p2 = s11 + c11;

        int s21 = s11, c21 = c11 % 2 == 1 ? c11 / 2 + 1 : c11 / 2, s22 = s21 + c21, c22 = c11 - c21;
        int s23 = p2, c23 = (count - c11) % 2 == 1 ? (count - c11) / 2 + 1 : (count - c11) / 2, s24 = s23 + c23, c24 = (count - c11) - c23;


        int s31 = s21, c31 = c21 % 2 == 1 ? c21 / 2 + 1 : c21 / 2, s32 = s31 + c31;
        int s33 = s22, c33 = c22 % 2 == 1 ? c22 / 2 + 1 : c22 / 2, s34 = s33 + c33;
        int s35 = s23, c35 = c23 % 2 == 1 ? c23 / 2 + 1 : c23 / 2, s36 = s35 + c35;
        int s37 = s24, c37 = c24 % 2 == 1 ? c24 / 2 + 1 : c24 / 2, s38 = s37 + c37;

        int s41 = s31, c41 = c31 % 2 == 1 ? c31 / 2 + 1 : c31 / 2, s42 = s41 + c41;

        // Each slot holds the start of an eighth of the range, except that the first eighth is
        // split once more. With start 0 and count 20 the result is 0, 2, 3, 5, 8, 10, 13, 15, 18.
        // With count 9 it is 0 through 8.
        int[] indexs = new int[9];
        indexs[0] = s41;
        indexs[1] = s42;
        indexs[2] = s32;
        indexs[3] = s33;
        indexs[4] = s34;
        indexs[5] = s35;
        indexs[6] = s36;
        indexs[7] = s37;
        indexs[8] = s38;

        return indexs;
    }
}
