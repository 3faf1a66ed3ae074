/*
 * Forwards AdapterView item selections to a lambda as the selected position and ignores the
 * nothing-selected callback.
 */
package br.com.melvano.re4playmobile

import android.view.View
import android.widget.AdapterView

private class SimpleItemSelectedListener(private val onSelected: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelected(position)
  override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
