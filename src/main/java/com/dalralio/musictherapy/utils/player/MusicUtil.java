/*
 * Fills song entities with duration in milliseconds, file size and embedded cover art read from
 * MP3 files with jaudiotagger. The `Localmusicmodel` overload runs the `MusicVo_Entity` version on
 * a temporary entity whose size is preset to -1. It copies the results only when that sentinel was
 * overwritten.
 */
package com.dalralio.musictherapy.utils.player;

import Bean.MusicVo_Entity;

import com.dalralio.musictherapy.model.Localmusicmodel;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

public class MusicUtil {


    /**
     * Returns without touching the entity for a null, missing or non-regular file, for other
     * extensions, or when jaudiotagger cannot read the file.
     */
    public static void fullMusicInfo(File f, MusicVo_Entity musicInfo){
        if(f==null){
            return;
        }
        if(!f.exists()){
            return;
        }
        if(!f.isFile()){
            return;
        }
        String absolutePath = f.getAbsolutePath();
        // The extension check is case-sensitive, so ".Mp3" is not accepted.
        if(absolutePath.endsWith(".mp3") || absolutePath.endsWith(".MP3"))
        {
            MP3File mp3File = null;
            try
            {
                mp3File = (MP3File) AudioFileIO.read(f);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (mp3File != null)
            {
                byte[] imgbt = null;
                try
                {
                    // An ID3v1 tag is checked first, through `getTag()`; the ID3v2 tag is used
                    // only when no v1 tag is present. A failure here leaves the artwork null but
                    // still fills in the length and size.
                    if (mp3File.hasID3v1Tag())
                    {
                        Tag tag = mp3File.getTag();
                        Artwork artwork = tag.getFirstArtwork();
                        if (artwork != null)
                        {
                            imgbt = artwork.getBinaryData();
                        }
                    }
                    else if (mp3File.hasID3v2Tag())
                    {
                        AbstractID3v2Tag tag = mp3File.getID3v2Tag();
                        Artwork artwork = tag.getFirstArtwork();
                        if (artwork != null)
                        {
                            imgbt = artwork.getBinaryData();
                        }
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                MP3AudioHeader audioHeader = mp3File.getMP3AudioHeader();
                
                double time = 0;
                if(audioHeader != null){
                    time = audioHeader.getPreciseTrackLength();
                }
                
                // Seconds become milliseconds, so 215.4 s is stored as 215400.
                musicInfo.setTotalProgress((int)(time*1000));
                musicInfo.setSize(f.length());
                musicInfo.setImgByteArray(imgbt);
            }
            
        }
    }
	
	
    /**
     * The same for an old-version local song: length, size and artwork, left untouched when the
     * file is not a readable mp3.
     */
    public static void fullMusicInfo(File f, Localmusicmodel musicInfo){
        MusicVo_Entity info = new MusicVo_Entity();
        info.setSize(-1);
        fullMusicInfo(f, info);
        // Any real size, including 0 for an empty readable file, differs from -1 and triggers the
        // copy.
        if(info.getSize() != -1){
            musicInfo.setTotalProgress(info.getTotalProgress());
            musicInfo.Setsize(info.getSize());
            musicInfo.setImgByteArray(info.getImgByteArray());
        }
    }

}
