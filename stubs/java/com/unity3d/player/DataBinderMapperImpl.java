/* Stand-in for the Unity engine's data-binding mapper (the engine can't be had here): it maps nothing. */
package com.unity3d.player;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
