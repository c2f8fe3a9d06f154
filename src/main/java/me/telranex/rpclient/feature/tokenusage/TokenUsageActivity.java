/*
 * Activity that shows token usage. Its view model is created on first use through ViewModelLazy
 * and is asked to load in onCreate. ViewContent collects the view model's uiState as Compose
 * state, launches an effect keyed on the current state value, and passes that state and a
 * remembered event handler to TokenUsageScreen.
 */
package me.telranex.rpclient.feature.tokenusage;

import android.os.Bundle;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageEvent;
import me.telranex.rpclient.feature.tokenusage.presentation.TokenUsageUiState;
import me.telranex.rpclient.feature.tokenusage.ui.TokenUsageScreenKt;
import me.telranex.rpclient.libs.core.CoreActivity;

public final class TokenUsageActivity extends CoreActivity {
    /**
     * ViewModelLazy builds the view model on the first getValue() call and returns the same
     * instance after that.
     */
    public final ViewModelLazy viewModel;

    public TokenUsageActivity() {
        ViewModelFactoryProvider factoryProducer = new ViewModelFactoryProvider(this, 0);
        // Arguments: view model class, store producer, factory producer, extras producer
        viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(TokenUsageViewModel.class),
                new ViewModelFactoryProvider(this, 1),
                factoryProducer,
                new ViewModelFactoryProvider(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The parent setup runs before getValue() below creates or fetches the view model and
        // sends it the Load event.
        super.onCreate(savedInstanceState);
        ((TokenUsageViewModel) viewModel.getValue()).handleEvent(TokenUsageEvent.Load.INSTANCE);
    }

    @Override
    public final void ViewContent(Composer $composer, int $changed) {
        // This group is closed by endRestartGroup at the end of the method, so both branches must
        // reach that call.
        $composer.startRestartGroup(1417350130);

        // Bit 4 or bit 2 is set depending on changedInstance(this), then OR'd with the caller's $changed.
        int dirty = ($composer.changedInstance(this) ? 4 : 2) | $changed;

        // When (dirty & 3) equals 2, the first argument is false. The else branch then calls skipToGroupEnd()
        // instead of building the screen.
        if ($composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            // Each new value published by the view model triggers a recomposition.
            State uiState = SnapshotStateKt.collectAsState(((TokenUsageViewModel) viewModel.getValue()).uiState, null, $composer, 0, 1);

            TokenUsageUiState effectKey = (TokenUsageUiState) uiState.getValue();

            // The effect lambda is rebuilt only when the state object or this activity changes, or
            // when nothing is remembered yet.
            boolean effectInvalid = $composer.changed(uiState) | $composer.changedInstance(this);
            Object effect = $composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();

            if (effectInvalid || effect == empty) {
                effect = new CollectEffects(this, uiState, null, 18);
                $composer.updateRememberedValue(effect);
            }
            // The effect restarts whenever the state value changes, and the previous run is
            // cancelled.
            EffectsKt.LaunchedEffect(effectKey, (Function2) effect, $composer, 0);
            TokenUsageUiState screenState = (TokenUsageUiState) uiState.getValue();

            // The event handler is tied to this activity instance and is reused across
            // recompositions.
            boolean handlerInvalid = $composer.changedInstance(this);
            Object handler = $composer.rememberedValue();

            if (handlerInvalid || handler == empty) {
                handler = new TokenUsageEventHandler(0, this);
                $composer.updateRememberedValue(handler);
            }

            TokenUsageScreenKt.TokenUsageScreen(screenState, (Function1) handler,
                    $composer, 0, 0);
        } else {
            $composer.skipToGroupEnd();
        }
        ScopeUpdateScope endRestartGroup = $composer.endRestartGroup();

        if (endRestartGroup != null) {
            // The scope is non-null only when recomposition may need to re-run ViewContent with
            // the original $changed value.
            endRestartGroup.updateScope(new RestartViewContent($changed, 1, this));
        }
    }
}
