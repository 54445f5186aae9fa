Placeholder: the engine's shaders are not part of this repository.
