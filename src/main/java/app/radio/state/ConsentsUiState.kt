package app.radio.state

/**
 * The state of one radio tile in the radio grid: not the current radio (Default), or the current
 * radio with its playback state.
 */
enum class ConsentsUiState {
    Default,
    Selected,
    Loading,
    Playing,
    Error,
}
