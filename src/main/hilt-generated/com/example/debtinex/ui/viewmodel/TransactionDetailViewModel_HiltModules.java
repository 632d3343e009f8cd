/*
 * Publishes TransactionDetailViewModel into maps keyed by its class. BindsModule binds it as a
 * ViewModel without needing an instance of the module, and KeyModule contributes true under the
 * same class key.
 */
package com.example.debtinex.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TransactionDetailViewModel_HiltModules {
  private TransactionDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TransactionDetailViewModel.class)
    public abstract ViewModel binds(TransactionDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Because provide is static, Dagger needs no KeyModule object, and the private constructor
     * rules one out anyway.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TransactionDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
