/*
 * Carries the texts and settings of a text input prompt, with Gson names tying each field to its
 * capitalised JSON key. Every field is nullable, so a key missing from the JSON leaves that field
 * null.
 */
package app.tipinput

import com.google.gson.annotations.SerializedName
import tipinput.TipInputMessageDataContainer

data class TipEditTextInputDataContainer(
		@SerializedName("Title")
		val title: String?,
		@SerializedName("MessageData")
		val messageData: TipInputMessageDataContainer?,
		@SerializedName("KeyboardType")
		val keyboardType: Int?,
		@SerializedName("Placeholder")
		val placeholder: String?,
		@SerializedName("Literal")
		val literal: String?,
		@SerializedName("InputText")
		val inputText: String?,
		@SerializedName("PositiveButtonTitle")
		val positiveButtonTitle: String?,
		@SerializedName("NegativeButtonTitle")
		val negativeButtonTitle: String?)
