/*
 * Static helpers that read single entries of an android.graphics.Matrix and map one point or
 * vector through it, each mapping returning a new two-element array.
 */
package com.dortemex.squirrelsleep.core.ext

import android.graphics.Matrix
import androidx.annotation.IntDef

class MatrixUtils {
    companion object {
        const val MATRIX_SCALE_X = Matrix.MSCALE_X
        const val MATRIX_SKEW_X = Matrix.MSKEW_X
        const val MATRIX_TRANS_X = Matrix.MTRANS_X
        const val MATRIX_SKEW_Y = Matrix.MSKEW_Y
        const val MATRIX_SCALE_Y = Matrix.MSCALE_Y
        const val MATRIX_TRANS_Y = Matrix.MTRANS_Y
        const val MATRIX_PERSP_0 = Matrix.MPERSP_0
        const val MATRIX_PERSP_1 = Matrix.MPERSP_1
        const val MATRIX_PERSP_2 = Matrix.MPERSP_2

        /**
         * One shared nine-slot array; getValueAt overwrites it on every call, so an array obtained
         * from getValuesBuffer changes under its holder.
         */
        private val valuesBuffer = FloatArray(9)

        fun getValuesBuffer(): FloatArray {
            return valuesBuffer
        }

        /**
         * Copies all nine values and picks index i, e.g. MATRIX_TRANS_X (Matrix.MTRANS_X, 2) gives
         * the x translation.
         */
        fun getValueAt(@MatrixName i: Int, matrix: Matrix): Float {
            matrix.getValues(valuesBuffer)
            return valuesBuffer[i]
        }

        fun mapPoint(x: Float, y: Float, matrix: Matrix): FloatArray {
            val arr = floatArrayOf(x, y)
            matrix.mapPoints(arr)
            return arr
        }

        /**
         * Unlike mapPoint, translation is ignored: with a pure shift of (10, 0), mapPoint(1, 1)
         * gives (11, 1) while this returns (1, 1).
         */
        fun mapVector(x: Float, y: Float, matrix: Matrix): FloatArray {
            val arr = floatArrayOf(x, y)
            matrix.mapVectors(arr)
            return arr
        }

        @IntDef(
            MATRIX_SCALE_X,
            MATRIX_SKEW_X,
            MATRIX_TRANS_X,
            MATRIX_SCALE_Y,

            MATRIX_SKEW_Y,
            MATRIX_TRANS_Y,
            MATRIX_PERSP_0,
            MATRIX_PERSP_1,
            MATRIX_PERSP_2
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class MatrixName
    }
}
