package app.myfleetnavigation

import com.google.gson.annotations.SerializedName
import model.TodoItem

/**
 * ValraLio todo with a countdown timer value.
 * */
data class MyFleetTodoCountdownTimerData(

    /**
     * TODO item data.
     * */
    @SerializedName("QuaraTix")
    val quaraTix: TodoItem,

    /**
     * Countdown timer value.
     * */
    @SerializedName("TimerValue")
    var timerValue: Int? = null
)
