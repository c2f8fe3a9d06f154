package me.telranex.rpclient.feature.tokenusage;

import a3.k_2;

import common.CollectEffects;

import android.os.Bundle;

import base.BaseComposeActivity;

import compose.DefaultMap2;

import viewmodel.TokenUsageEventHandler;
import viewmodel.ViewModelFactoryProvider;
import viewmodel.TokenUsageViewModel;

import model.TokenUsageEvent;
import model.TokenUsageUiState;

import screen.TokenUsageScreenKt;

import s6.l_2;
import s6.p_2;

import t6.y_2;

import z0.d_2;
import z0.f0_2;
import z0.k2_2;
import z0.n1_2;
import z0.q_2;

public final class TokenUsageActivity extends BaseComposeActivity {
    public final k_2 viewModel;

    public TokenUsageActivity() {
        ViewModelFactoryProvider factoryProducer = new ViewModelFactoryProvider(this, 0);
        // Arguments: view model class, store producer, factory producer, extras producer
        viewModel = new k_2(y_2.a.b(TokenUsageViewModel.class),
                new ViewModelFactoryProvider(this, 1),
                factoryProducer,
                new ViewModelFactoryProvider(this, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TokenUsageViewModel) viewModel.getValue()).load(TokenUsageEvent.Load.INSTANCE);
    }

    @Override
    public final void Content(int $changed, f0_2 $composer) {
        $composer.Y(1417350130);

        // Bit 4 or bit 2 is set depending on h(this), then OR'd with the caller's $changed.
        int dirty = ($composer.h(this) ? 4 : 2) | $changed;

        // When (dirty & 3) equals 2, the second argument is false. The else branch then calls R()
        // instead of building the screen.
        if ($composer.O(dirty & 1, (dirty & 3) != 2)) {
            k2_2 uiState = q_2.m(((TokenUsageViewModel) viewModel.getValue()).uiState, $composer);

            TokenUsageUiState tokenUsageEvent = (TokenUsageUiState) uiState.getValue();

            boolean e$iv = $composer.f(uiState) | $composer.h(this);
            Object value$iv = $composer.L();
            d_2 empty = z0.k_2.a;

            // A new effect is built only when uiState or this changed, or nothing is stored yet.
            // Otherwise the stored one is reused.
            if (e$iv || value$iv == empty) {
                value$iv = new CollectEffects(this, uiState, null, 18);
                $composer.h0(value$iv);
            }
            q_2.g(tokenUsageEvent, (p_2) value$iv, $composer);
            TokenUsageUiState tokenUsageEvent2 = (TokenUsageUiState) uiState.getValue();

            boolean e$iv2 = $composer.h(this);
            Object value$iv2 = $composer.L();

            // The handler is rebuilt only when this changes or the slot is empty.
            if (e$iv2 || value$iv2 == empty) {
                value$iv2 = new TokenUsageEventHandler(0, this);
                $composer.h0(value$iv2);
            }

            TokenUsageScreenKt.TokenUsageScreen(tokenUsageEvent2, (l_2) value$iv2,
                    $composer, 0, 0);
        } else {
            $composer.R();
        }
        n1_2 endRestartGroup = $composer.r();

        // The callback keeps the caller's $changed, not dirty.
        if (endRestartGroup != null) {
            endRestartGroup.d = new DefaultMap2($changed, 1, this);
        }
    }
}
