/*
 * Lists the two periods a study can cover: week or month.
 */
package com.ixvonex.rangecalculator

enum class Period { WEEK, MONTH }
