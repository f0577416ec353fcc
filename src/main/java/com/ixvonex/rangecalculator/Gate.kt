package com.ixvonex.rangecalculator

/** Screen the signed-in user can see. */
enum class Gate { SIGN_IN, CHECKING, WAITING, PHONES, CALC, LEVELS, STUDENTS }
