/*
 * Shows a screen for choosing a new password, driven by LoginViewModel. NewPasswordScreen collects
 * the view model's UI state and event flow, then shows one of three views: a loading indicator, an
 * error view with a retry action, or the password form. The form, NewPasswordContentScreen, places
 * a header, two password fields, rule rows, an optional server error and a submit button in one
 * LazyColumn. Text edits go back to the view model through setter references. Submitting calls
 * submit, and only a later SuccessState event passes the login and confirmation value on to the
 * caller's onValidate.
 */
package account.state

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.auth.theme.AppTheme
import auth.ui.UiState
import auth.ui.safeOuterPaddingValuesForScreen
import components.BaseDao2
import gen8.compose.custom.LoadingIndicator
import app.compose.textfield.PrimaryButton
import app.password.view.PasswordRuleUiModel
import app.password.view.PasswordRuleView
import app.password.view.confirmationTextField
import app.password.view.newPasswordTextField
import app.base.ResourceIds

/**
 * Stateless form: it draws screenData and reports every edit or submit through the callbacks, so
 * the caller owns all state.
 */
@Composable
fun NewPasswordContentScreen(
    screenData: NewPasswordScreenData,
    onValidate: () -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onConfirmationChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    header: @Composable () -> Unit
) {
    // The outer insets plus theme spacing form contentPadding. For example, a start inset of 8dp
    // with a horizontalPadding of 16dp gives 24dp. Bottom is left at 0dp because imePadding
    // handles the keyboard.
    val outer by safeOuterPaddingValuesForScreen(values)
    val topPadding = outer.calculateTopPadding() + AppTheme.dimens.topPadding
    val contentPadding = PaddingValues(
        start = outer.calculateStartPadding(LocalLayoutDirection.current) + AppTheme.dimens.horizontalPadding,
        top = topPadding,
        end = outer.calculateEndPadding(LocalLayoutDirection.current) + AppTheme.dimens.horizontalPadding
    )

    // consumeWindowInsets must come before imePadding so the keyboard padding only adds what
    // contentPadding does not already cover; without it the insets would be counted twice.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .consumeWindowInsets(contentPadding)
            .imePadding(),
        contentPadding = contentPadding
    ) {
        buildContentItems(
            screenData = screenData,
            header = header,
            onNewPasswordChange = onNewPasswordChange,
            onConfirmationChange = onConfirmationChange,
            onValidate = onValidate
        )
    }
}

/**
 * Item order here is the on-screen order. The optional error item is inserted just above the
 * button.
 */
private fun LazyListScope.buildContentItems(
    screenData: NewPasswordScreenData,
    header: @Composable () -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onConfirmationChange: (String) -> Unit,
    onValidate: () -> Unit
) {
    item { header() }

    item {
        newPasswordTextField(
            modifier = Modifier
                .padding(bottom = AppTheme.dimens.bottomPadding)
                .fillParentMaxWidth(),
            value = screenData.newPasswordValue,
            onNewPasswordChange = onNewPasswordChange
        )
    }

    item {
        confirmationTextField(
            modifier = Modifier
                .padding(bottom = AppTheme.dimens.bottomPadding)
                .fillParentMaxWidth(),
            value = screenData.confirmationValue,
            onConfirmationChange = onConfirmationChange,
            onValidate = onValidate
        )
    }

    // Spacer lambdas are shared instances from NewPasswordLambdas, so the same object is passed on
    // every recomposition.
    item(content = NewPasswordLambdas.spacerBeforeRules)

    // The lazy list requires unique keys, so two rules with the same code would fail at runtime.
    // An empty rules list simply adds no rows.
    items(
        count = screenData.rules.size,
        key = { index -> ruleKey(screenData.rules[index]) },
        contentType = { null }
    ) { index ->
        val rule = screenData.rules[index]
        PasswordRuleView(
            model = rule,
            modifier = Modifier
                .padding(top = 4.dp)
                .fillParentMaxWidth(),
            style = MaterialTheme.typography.labelMedium
        )
    }

    item(content = NewPasswordLambdas.spacerAfterRules)

    // The error row exists only while wsErrorMessage is non-null, so clearing the message removes
    // the item entirely.
    screenData.wsErrorMessage?.let { error ->
        item {
            Text(
                text = error.asString(),
                color = AppTheme.colors.text,
                style = AppTheme.typography.body,
                modifier = Modifier.padding(bottom = AppTheme.dimens.bottomPadding)
            )
        }
    }

    // Runs the same onValidate as the confirmation field's action, but can be pressed only while
    // confirmButtonEnabled is true.
    item {
        PrimaryButton(
            text = stringResource(ResourceIds.validateButtonLabel),
            onClick = onValidate,
            modifier = Modifier
                .padding(bottom = AppTheme.dimens.bottomPadding)
                .fillParentMaxWidth(),
            enabled = screenData.confirmButtonEnabled
        )
    }

    item(content = NewPasswordLambdas.spacerAfterSubmit)
}

/**
 * Keys rows by rule code, so a rule keeps its row state when the list is reordered.
 */
private fun ruleKey(rule: PasswordRuleUiModel): Any = rule.code

/**
 * Each lambda here is created once, so items receive stable references rather than new lambdas on
 * each pass.
 */
internal object NewPasswordLambdas {
    val defaultHeader: @Composable () -> Unit = { newPasswordHeader() }
    val spacerBeforeRules: @Composable LazyItemScope.() -> Unit = { Unit }
    val spacerAfterRules: @Composable LazyItemScope.() -> Unit = { Unit }
    val spacerAfterSubmit: @Composable LazyItemScope.() -> Unit = { Unit }
}

/**
 * Wires the content screen to LoginViewModel. getEventRepository is used only as the retry action
 * of the error view.
 */
@Composable
fun NewPasswordScreen(
    login: String,
    onValidate: (String, String) -> Unit,
    getEventRepository: () -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp)
) {
    // viewModel returns the instance scoped to the current owner, so recomposition reuses the same
    // view model and its state.
    val loginViewModel: LoginViewModel = viewModel(factory = LoginViewModel.getFactory())
    val state = loginViewModel.getUiStateFlow().collectAsState()

    // Forward each submission result event to onValidate
    LaunchedEffect(Unit) {
        // Keyed on Unit, the collector starts once while this composable stays in composition.
        // Event types other than SuccessState are ignored. state.value is read when the event
        // arrives, so the confirmation passed is the current one.
        loginViewModel.getEvents().collect { event ->
            when (event) {
                is ResultState.SuccessState -> {
                    onValidate(login, state.value.confirmationValue)
                }
            }
        }
    }

    // Each UiState branch replaces the whole screen, so the form is not shown while loading or in
    // error.
    when (val st = state.value.state) {
        is UiState.LoadingState -> {
            LoadingIndicator(modifier = modifier.fillMaxSize())
        }

        is UiState.ErrorState -> {
            // The title is shown only when AppTheme.errors.titleRes is non-null. The message is
            // the text form of st.message.
            BaseDao2(
                modifier = modifier.fillMaxSize(),
                title = AppTheme.errors.titleRes?.let { stringResource(it) },
                message = st.message.toString(),
                onRetry = getEventRepository
            )
        }

        is UiState.IdleState -> {
            // The onValidate lambda reads state.value at click time rather than capturing it, so
            // submit always gets the latest confirmation text.
            NewPasswordContentScreen(
                screenData = state.value,
                onValidate = { loginViewModel.submit(login, state.value.confirmationValue) },
                onNewPasswordChange = loginViewModel::setNewPasswordValue,
                onConfirmationChange = loginViewModel::setConfirmationValue,
                modifier = modifier,
                values = values,
                header = NewPasswordLambdas.defaultHeader
            )
        }
    }
}
