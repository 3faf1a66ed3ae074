package br.com.melvano.re4playmobile

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The height always follows the width, so any height the parent asks for is ignored.
 */
class SquareFrameLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // The width spec is used for both dimensions to keep the view square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec)
  }
}
