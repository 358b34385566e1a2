/*
 * Builds the KidsProfileRepository for Dagger from a KidsDataSource provider via
 * ApplicationModule.kidsProfileRepository.
 */
package com.amazon.ftv.profilepicker;

import com.amazon.ftv.profilepicker.repository.KidsProfileRepository;
import com.amazon.ftv.profilepickersharedlib.datasources.KidsDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_KidsProfileRepositoryFactory implements Factory<KidsProfileRepository> {
  private final ApplicationModule module;

  /**
   * Read only inside get(), so the data source is not built when the factory is created.
   */
  private final Provider<KidsDataSource> kidsDataSourceProvider;

  public ApplicationModule_KidsProfileRepositoryFactory(
      ApplicationModule module,
      Provider<KidsDataSource> kidsDataSourceProvider) {
    this.module = module;
    this.kidsDataSourceProvider = kidsDataSourceProvider;
  }

  @Override
  public KidsProfileRepository get() {
    // Resolves the data source and calls the module on each get(), with no caching here. A null
    // repository throws NullPointerException with the message below instead of reaching the
    // caller.
    return Preconditions.checkNotNull(
        module.kidsProfileRepository(kidsDataSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KidsProfileRepository> create(
      ApplicationModule module,
      Provider<KidsDataSource> kidsDataSourceProvider) {
    return new ApplicationModule_KidsProfileRepositoryFactory(module, kidsDataSourceProvider);
  }
}
