/*
 * Background loop that, every 20 ms while the client stays connected, calls decodeImage(7)
 * whenever pendingImage is set; it ends once connected turns false.
 */
package incendo.vectir.network;

final class FrameDecoderThread extends Thread{
		 
		RemoteDesktopClient host;
	
		
		FrameDecoderThread(RemoteDesktopClient host)
		{
			
			this.host = host;
		}
		
		@Override
		public final void run(){
			
			while(this.host.connected){
				
				if(this.host.pendingImage){
					if(this.host.connected){
						this.host.decodeImage(7);
					}
				}
				try{
					Thread.sleep(20);
				}catch(Exception e){

				}
						
			}
				
			
		}
	}
