package com.ixvonex.rangecalculator

/** The reason sign-in could not complete. */
class SignInProblem(message: String) : Exception(message)
