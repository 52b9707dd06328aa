/*
 * The outcome handed to screen listeners: code 0 is success, 1 is canceled.
 */
package com.fenvozo.base.result

data class Result(val errorCode: Int, val errorMessage: String) {
    companion object {
        val successResult = Result(0, "success")
        val canceledResult = Result(1, "canceled")
    }
}
